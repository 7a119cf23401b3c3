/*
 * Shows the detail page for one Qobuz new-release album. Both setters must be called before the
 * view is created, and initViews then copies their fields into the labels. The root view is
 * inflated and filled only once and is reused on later onCreateView calls. The back button pops
 * the fragment stack, and the booklet link opens the album info's goodies URL with an ACTION_VIEW
 * intent; that link is shown only when the URL is non-empty.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.TimeFormatter;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.Observable;

public class QobuzAlbumDetailFragment extends BaseMusicFragment
{
    private Resources resources;

    /**
     * Optional: when this stays null, the booklet link is hidden and clicking it does nothing.
     */
    public void setAlbumInfo(com.galsaza.model.qobuz.newrelease.NewReleaseDetailAlbumInfoItem albumInfo)
    {
        this.albumInfoItem = albumInfo;
    }

    /**
     * Required before onCreateView, because initViews reads releaseItem fields with no null check.
     */
    public void setReleaseItem(com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem releaseItem)
    {
        this.releaseItem = releaseItem;
    }

    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are built only on the first call. A cached view keeps the text taken from the
        // items at that time, so calling the setters again later does not refresh what is shown.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_qobuz_description, null);
            initViews();
            initListeners();
            applyTheme();
        }
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private TextView titleView = null;
    private Button backButton = null, moreButton = null;
    private RelativeLayout labelLayout = null;
    private TextView titleLabel = null, artistLabel = null, hiResLabel = null, bitDepthLabel = null, releaseInfoLabel = null, genreLabel = null;
    private TextView bookletView = null;

    @Override
    public void initViews()
    {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        titleLabel = (TextView) rootView.findViewById(R.id.vlabel1);
        artistLabel = (TextView) rootView.findViewById(R.id.vlabel2);
        hiResLabel = (TextView) rootView.findViewById(R.id.vlabel3);
        bitDepthLabel = (TextView) rootView.findViewById(R.id.vlabel4);
        releaseInfoLabel = (TextView) rootView.findViewById(R.id.vlabel5);
        genreLabel = (TextView) rootView.findViewById(R.id.vlabel6);
        bookletView = (TextView) rootView.findViewById(R.id.vlabel7);
        labelLayout = (RelativeLayout) rootView.findViewById(R.id.vlabellayout);

        hiResLabel.setText(SkinStrings.getString("HI-RES"));

        titleView.setText(releaseItem.title.toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        bookletView.setText(SkinStrings.getString("qobuz_See_digital_booklet"));

        // A missing albumInfoItem is treated the same as an empty URL.
        String url = albumInfoItem == null ? "" : albumInfoItem.goodies_original_url;
        if (StringUtils2.isEmpty(url))
        {
            bookletView.setVisibility(View.GONE);
        }
        else
        {
            bookletView.setVisibility(View.VISIBLE);
        }

        titleLabel.setText(releaseItem.title);

        artistLabel.setText(releaseItem.artist_name);

        // The label is built by joining the fields. For example, depth 24 and rate 96 give "24
        // bits / 96 kHz - " followed by the skin's stereo string.
        String txt = releaseItem.maximum_bit_depth + " bits / " + releaseItem.maximum_sampling_rate + " kHz - " + SkinStrings.getString("qobuz_Stereo");
        bitDepthLabel.setText(txt);

        // The hi-res badge layout is shown only for releases flagged hires.
        if (releaseItem.hires)
        {
            labelLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            labelLayout.setVisibility(View.GONE);
        }

        // The text has two lines: the release date formatted by TimeFormatter, then "at" and the
        // label name.
        releaseInfoLabel.setText(SkinStrings.getString("qobuz_Released") + " " + TimeFormatter.formatDate(releaseItem.released_at, resources) + "\nat " + releaseItem.label_name);

        // This takes the first match of the label name in the whole text. The span below then runs
        // from that point to the end of the text.
        int startPos = releaseInfoLabel.getText().toString().indexOf(releaseItem.label_name);

        SpannableString ss = new SpannableString(releaseInfoLabel.getText().toString());
        // The span only restyles the label name as dark gray with no underline. Its onClick is
        // empty, so tapping the text does nothing.
        ss.setSpan(new ClickableSpan()
        {
            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setColor(resources.getColor(R.color.dark_gray));
                ds.setUnderlineText(false); // remove the underline
            }

            @Override
            public void onClick(View widget)
            {
            }
        }, startPos, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The plain text is replaced with a spanned copy of the same string so the styling shows.
        releaseInfoLabel.setText(ss);

        genreLabel.setText(releaseItem.genre_name);

        // INVISIBLE rather than GONE keeps the button's space in the title bar layout.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(rootView);
    }

    private com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem releaseItem = null;
    private com.galsaza.model.qobuz.newrelease.NewReleaseDetailAlbumInfoItem albumInfoItem = null;

    @Override
    public void initListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getActivity returns null once the fragment is detached, so the pop is skipped in
                // that case.
                if (getActivity() != null)
                    FragmentNavigator.popBackStack(getActivity());
            }
        });

        bookletView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The link is hidden when this is null, but the click guard covers it anyway.
                if(albumInfoItem == null){
                    return;
                }
                Uri gobuziUri = Uri.parse(albumInfoItem.goodies_original_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, gobuziUri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
    }

    @Override
    public void applyTheme()
    {
    }
}
