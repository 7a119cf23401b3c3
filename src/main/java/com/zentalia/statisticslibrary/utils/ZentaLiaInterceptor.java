/*
 * OkHttp interceptor that adds signature headers to every outgoing request. The constructor fixes
 * the URL-encoded project, the origin, the uuid and a parameter string. intercept calls sign,
 * which stores the request's method, path and host in fields. getHeaders then builds a canonical
 * request, a string to sign and an HMAC-SHA256 signature from a chained key, and returns headers
 * that applyAwsHeaders appends. sign is synchronized because getHeaders reads the fields sign just
 * wrote, so two concurrent sign calls cannot mix them.
 */
package com.zentalia.statisticslibrary.utils;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class ZentaLiaInterceptor implements Interceptor {
    private String host;
    private String uuid;
    private String project;
    private String origin;
    private String method;
    private String canonical_uri;
    private String request_parameters;
    private static final String TAG ="ZentaLiaInterceptor";
    public ZentaLiaInterceptor(String project,String origin,String uuid,String request_parameters){
        // If encoding throws, this fallback name is kept and used as the project.
        String projectname="unkonw";
        try {
            projectname = URLEncoder.encode(project,"UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Logs the raw argument, not the encoded value stored below.
        Log.d("ZentaLiaInterceptorAABB","projectname="+project);
        this.project =projectname;
        this.origin = origin;
        this.uuid =uuid;
        this.request_parameters =request_parameters;
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request signedRequest = sign( chain.request());
        Log.d("ZentaLiaInterceptorAA","signedRequest.head="+signedRequest.headers());
        // The signed copy replaces the request, so the chain's original request is not the one
        // sent.
        return chain.proceed(signedRequest);

    }

    private synchronized Request sign(Request request) throws IOException {
        Request.Builder signedRequestBuilder = request.newBuilder();
        method = request.method();
        // encodedPath keeps percent-escapes as they are sent, so the canonical URI matches the
        // wire form.
        canonical_uri = request.url().encodedPath();
        host = request.url().host();
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        Map<String, String> awsHeaders = getHeaders();
        applyAwsHeaders(signedRequestBuilder, awsHeaders);
        return signedRequestBuilder.build();
    }

    public  Map<String, String> getHeaders() {
        // Both formats use UTC and the same Date, so date_stamp always equals the first eight
        // characters of request_date.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");//定义格式，不显示毫秒
        sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date(System.currentTimeMillis());//通过当前的系统时间戳构建一个date
        String request_date = sdfDate.format(now);
        //get *date_stamp*
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date_stamp =format.format(now);

        // Header names are lowercase and in sorted order, each line ends in a newline, and the
        // names and order match signed_headers on the next line.
        String canonical_headers = "host:"+host+"\n"+"x-zentalia-date:"+request_date+"\n"+
                "x-zentalia-origin:"+origin+"\n"+"x-zentalia-project:"+project+"\n"+"x-zentalia-uuid:"+uuid+"\n";
        String signed_headers = "host;x-zentalia-date;x-zentalia-origin;x-zentalia-project;x-zentalia-uuid";
        // The payload hash is taken from request_parameters, fixed at construction, and the same
        // value is sent as a content header below.
        String payload_hash =  ToolUtils.getSHA256(request_parameters);
        // ************* TASK 1: CREATE A CANONICAL REQUEST *************
        String canonical_request = method + '\n' + canonical_uri + '\n' + '\n' + canonical_headers
                + '\n' + signed_headers + '\n' + payload_hash;
        Log.d(TAG,"canonical_request="+canonical_request);

        // ************* TASK 2: CREATE THE STRING TO SIGN*************
        String algorithm = "LKP1-HMAC-SHA256";
        // Example: origin "app", project "demo" gives "<date_stamp>/app/demo/zentalia_request".
        String credential_scope = date_stamp + '/' +origin+"/"+project+"/"+"zentalia_request";
        // The last line is the SHA-256 of the whole canonical request, so any change to method,
        // path, headers or payload hash changes the signature.
        String string_to_sign = algorithm + '\n' +  request_date + '\n' +  credential_scope + '\n' + ToolUtils.getSHA256(canonical_request);
        Log.d(TAG,"string_to_sign="+string_to_sign);

        // ************* TASK 3: CALCULATE THE SIGNATURE *************
        // Create the signing key
        byte[] signing_key = null;
        // The key depends only on uuid, date, origin and project, so for a given interceptor it
        // changes once per UTC day.
        signing_key = getSignatureKey(uuid,date_stamp,origin,project);
        Log.d(TAG,"signing_key="+signing_key);

        // Sign the string_to_sign using the signing_key
        String signature = null;
        try {
            signature = ToolUtils.bytesToHex(ToolUtils.HmacSHA256(string_to_sign,signing_key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ************* TASK 4: ADD SIGNING INFORMATION TO THE REQUEST *************
        // Put the signature information in a header named Authorization.
       String authorization_header = "LKP1-HMAC-SHA256 Credential=zentalia/" + credential_scope + ", SignedHeaders=" + signed_headers +
                ", Signature=" + signature;

       // LinkedHashMap keeps insertion order, so the headers are added to the request in this
       // order.
       Map<String, String> headers = new LinkedHashMap<String, String>();
       headers.put("X-Zentalia-Date", request_date);
       headers.put("X-Zentalia-Uuid", uuid);
       headers.put("X-Zentalia-Project", project);
       headers.put("X-Zentalia-Origin", origin);
       headers.put("X-Zentalia-Content", payload_hash);
       headers.put("Authorization", authorization_header);

        Log.d(TAG,"Date="+headers.get("X-Zentalia-Date"));
        Log.d(TAG,"Uuid="+headers.get("X-Zentalia-Uuid"));
        Log.d(TAG,"Project="+headers.get("X-Zentalia-Project"));
        Log.d(TAG,"Origin="+headers.get("X-Zentalia-Origin"));
        Log.d(TAG,"Content="+headers.get("X-Zentalia-Content"));
        Log.d(TAG,"Authorization="+headers.get("Authorization"));
        return headers;
    }

    //Derive the signing key by chained HMAC-SHA256, starting from the initial key "LKP1"+uuid.
    private byte[] getSignatureKey(String uuid, String date_stamp, String origin,String project) {
        byte[] kDate = null;
        byte[] kOrigin = null;
        byte[] kProject = null;
        byte[] kZentaLia = null;
        byte[] message = null;

        try {
            //*date_stamp* is a string representing the date in the format of YYYYMMDD.
            kDate = ToolUtils.HmacSHA256(date_stamp, ("LKP1"+uuid).getBytes("UTF8"));

            kOrigin = ToolUtils.HmacSHA256(origin, kDate);

            kProject = ToolUtils.HmacSHA256(project, kOrigin);

            kZentaLia = ToolUtils.HmacSHA256("zentalia_request", kProject);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return kZentaLia;
    }

    private void applyAwsHeaders(Request.Builder signedRequestBuilder, Map<String, String> awsHeaders) {
        Iterator<Map.Entry<String, String>> entryIterator = awsHeaders.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, String> next = entryIterator.next();
            // addHeader appends rather than replaces, so a header of the same name already on the
            // request stays next to the new one.
            signedRequestBuilder.addHeader(next.getKey(), next.getValue());
        }
    }
}
