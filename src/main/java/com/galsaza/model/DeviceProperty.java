/*
 * Models a device's status as reported in a JSON text and answers simple questions about it.
 * withJsonConvert is the entry point. It pulls DeviceName and GroupName out of the raw text by
 * regular expression and blanks them in that text. It then parses the rest with JSONObject, key by
 * key, into a new instance and puts the raw names back afterwards. Encrypted passwords go through
 * convertPsk. The private internet value is written by the parser, setInternet or
 * setInternetAccessed; only setInternet tells MenuSlideNotifier when the selected device's value
 * changes.
 */
package com.galsaza.model;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.capability.CapabilityChecker;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesmsccontent.easylink.crypto.AesDecryptor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProperty implements Serializable
{
	/**
	 * Most string fields start as empty strings. When its key is missing, withJsonConvert resets a
	 * field to a default or leaves it at its initial value, field by field.
	 */
	public String ssid = "";
	public String hideSSID = "";
	public String SSIDStrategy = "";
	public String hardware = "";
	public String firmware = "";
	public String uuid = "";
	public String eth2 = "";
	public String apcli0 = "";
	public String essid = "";
	public String alexaLanguage = "";
	public String zipcode="";
	public int tz=0;
	public int tz2=0;
	public int expired=0;
	/**
	 * Internet state, which starts at -1 in a fresh instance. isInternetAccessed treats 1 and 2 as
	 * connected and every other value as not.
	 */
	private int internet = -1;
	public String security="";
	public String security_version="";
	public int netstat=0;
	public String language="";
	public String mac = "";
	public String build = "";
	public String release = "";
	public String usb="";
	public String mcu_ver ="";
	public String mcu_ver_new = "";
	public String time = "";

	/**
	 * WifiChannel keeps "0" when its key is missing. withJsonConvert resets securemode,
	 * VersionUpdate and NewVer to empty strings when their keys are missing, so these defaults
	 * only survive in unparsed instances.
	 */
	public String WifiChannel="0";
	public String psk="";
	public String securemode = "0";
	public String VersionUpdate="0";
	public String NewVer="0.0.0";
	public String DeviceName="";
	public String GroupName="";
	public String project = "";
	public int languages = 0;
	/**
	 * -100 marks a value that was never parsed. The parser sets streams to 0, streamAll to -1 and
	 * plm_support to 0 when their keys are missing, but leaves capability and cap1 at -100.
	 */
	public int streams = -100;
	public int streamAll=-100;
	/**
	 * Bits of streamAll as a binary string, reversed so that character i is bit i. It stays empty
	 * when streams_all is missing.
	 */
	public String streamAllStr = "";
	public int plm_support = -100;
	public int capability = -100;
	public int cap1 = -100;
	public String rssi="";
	
	public int external = 0 ;
	public int preset_key = 0 ;
	public String upnp_version = "0";
	public String upnp_uuid = "";
	/**
	 * Both ports are null until withJsonConvert reaches them. It then stores the parsed number, or
	 * 0 when the key is missing, and iscommunication records whether communication_port was
	 * present.
	 */
	public Integer uart_pass_port = null;
	public Integer communication_port = null;
	public boolean iscommunication = false;
	/**
	 * Reset to false by withJsonConvert; otherwise changed only through setCancelClick.
	 */
	private boolean cancelClick = false;
	
	public String alexa_ver = "";
	public String iheartradio_new = "";
	public String tvs_ver = "";
	public String dueros_ver = "";
	public String region = "";
	public String auth="";
	public String encry="";
	public String date = "";
	public String silenceUpgradeTime = "";
	public String deviceSN = "";
	
	public String mqtt_support = "";	
	public int privacy_mode = 0;
	public int lbc_support = -1;
	/**
	 * Null unless the JSON has TimeZone, which is read as a double.
	 */
	public Double timeZone = null;
	
	public boolean isCancelClick() {
		return cancelClick;
	}
	public void setCancelClick(boolean cancelClick) {
		this.cancelClick = cancelClick;
	}

	public DeviceProperty()
	{
	}
	
	@Override
	public String toString() {
		return "DeviceProperty [ssid=" + ssid + ", hardware=" + hardware
				+ ", firmware=" + firmware + ", uuid=" + uuid 
				+ ", eth2=" + eth2 + ", apcli0=" + apcli0 + ", VersionUpdate="
				+ VersionUpdate + ", essid=" + essid
				+ ", netstat=" + netstat + ", language=" + language 
				+", build="+build+",release="+release+"]";
	}

	/**
	 * The new value is stored first, under the object's lock, and is kept even when no notice is
	 * sent. notifyInternetChanged fires only when three things hold: there is a selected device,
	 * uuid is not null, and the value changed. The selected device's own uuid or its devStatus
	 * uuid must also equal this uuid. Example: 0 to 1 on the selected device notifies; 1 to 1 does
	 * not.
	 */
	public synchronized void setInternet(int internet) {
		int lastInternet = this.internet;
		this.internet = internet;
		DeviceItem currentSelectedDevice = WAApplication.instance.selectedDevice;
		if (currentSelectedDevice == null || uuid == null) {
			return;
		}
		if ((currentSelectedDevice.uuid.equals(uuid)
				|| currentSelectedDevice.devStatus.uuid.equals(uuid))
				&& this.internet != lastInternet) {
			MenuSlideNotifier.getInstance().notifyInternetChanged();
		}
	}
	
	public int getInternet(){		
		return internet;
	}
	
	/**
	 * Builds a property from a device status JSON text. A present key overwrites its field. A
	 * missing key either resets the field or leaves its initial value; fields left as they were
	 * include security, build, WifiChannel, RSSI, capability, cap1, auth, encry, region, date and
	 * tz2. A JSONException, such as a value getInt cannot read as an integer, is printed and the
	 * partly filled object is still returned. Later fields then keep their initial values; text
	 * that is not JSON at all gives a default instance.
	 */
	public static DeviceProperty withJsonConvert(String jsonResponse){
		// Example: {"DeviceName":"Den","uuid":"u1"} yields the name Den, and the text parsed is
		// {"DeviceName":"","uuid":"u1"}. The names are reapplied near the end only when they are
		// non-empty.
		String deviceName = getDeviceName(jsonResponse);
		String groupName = getGroupName(jsonResponse);
		
		String destStr = dealWithDeviceName(jsonResponse);
		destStr = dealWithGroupName(destStr);
		
        DeviceProperty property=new DeviceProperty();
        try {
	        JSONObject obj = new JSONObject(destStr);
	        if(obj.has("ssid")){
	        	property.ssid=obj.getString("ssid");
	        }else{
	        	property.ssid="";
	        }
	        if(obj.has("hideSSID")){
	        	property.hideSSID=obj.getString("hideSSID");
	        }else{
	        	property.hideSSID="";
	        }
	        if(obj.has("SSIDStrategy")){
	        	property.SSIDStrategy=obj.getString("SSIDStrategy");
	        }else{
	        	property.SSIDStrategy="";
	        }
	        if(obj.has("hardware")){
	        	property.hardware=obj.getString("hardware");
	        }else{
	        	property.hardware="";
	        }
	        if(obj.has("firmware")){
	        	property.firmware=obj.getString("firmware");
	        }else{
	        	property.firmware="";
	        }
	        if(obj.has("uuid")){
	        	property.uuid=obj.getString("uuid");
	        }else{
	        	property.uuid="";
	        }
	        if(obj.has("MAC")){
	        	property.mac=obj.getString("MAC");
	        }else{
	        	property.mac="";
	        }
	        if(obj.has("eth2")){
	        	property.eth2=obj.getString("eth2");
	        }else{
	        	property.eth2="";
	        }
	        if(obj.has("apcli0")){
	        	property.apcli0=obj.getString("apcli0");
	        }else{
	        	property.apcli0="";
	        }
	        if(obj.has("essid")){
	        	// essid is the only field passed through SsidUtils.decodeSsid before being stored.
	        	property.essid=SsidUtils.decodeSsid(obj.getString("essid"));
	        }else{
	        	property.essid="";
	        }
	        if(obj.has("expired")){
	        	property.expired=obj.getInt("expired");
	        }else{
	        	property.expired=0;
	        }
	        if(obj.has("internet")){
	        	// A missing key gives 0 rather than the initial -1, which isInternetAccessed
	        	// reports as not connected. The field is written directly, so no change notice is
	        	// sent.
	        	property.internet=obj.getInt("internet");
	        }else{
	        	property.internet=0;
	        }
	        if(obj.has("netstat")){
	        	property.netstat=obj.getInt("netstat");
	        }else{
	        	property.netstat=0;
	        }
	        if(obj.has("security")){
	        	property.security=obj.getString("security");
	        }
	        if(obj.has("security_version")){
	        	property.security_version=obj.getString("security_version");
	        }
	        if(obj.has("language")){
	        	property.language=obj.getString("language");
	        }else{
	        	property.language="";
	        }  	
	        if(obj.has("languages")){
	        	// Numeric capability keys like this one are read as strings, converted by
	        	// CapabilityChecker.parseNumber and narrowed to int.
	        	property.languages =(int)CapabilityChecker.parseNumber(obj.getString("languages"));
	        }else{
	        	property.languages=0;
	        }
	        if(obj.has("Release")){
	        	property.release=obj.getString("Release");
	        }else{
	        	property.release="";
	        }
	        if(obj.has("build")){
	        	property.build=obj.getString("build");
	        }
	        if(obj.has("WifiChannel")){
	        	property.WifiChannel=obj.getString("WifiChannel");
	        }
	        if(obj.has("RSSI")){
	        	property.rssi=obj.getString("RSSI");
	        }
	        if(obj.has("securemode")){
	        	property.securemode=obj.getString("securemode");
	        }else{
	        	property.securemode="";
	        }
	        // Only "0" empties psk. Any other value, including the empty string used when
	        // securemode is missing, reads psk. For security "https/2.0" the text is decrypted
	        // with the first 16 characters of uuid as key, so uuid must have at least 16
	        // characters here. Otherwise substring throws, and the JSONException handler does not
	        // catch that.
	        if (property.securemode.equals("0")) {
	        	property.psk = "";
			}else {
				if(obj.has("psk")){
					String psk = obj.getString("psk");
					if ("https/2.0".equals(property.security)) {
						property.psk=convertPsk(psk, property.uuid.substring(0, 16));
					}else{
						property.psk=obj.getString("psk");
					}
				}else{
					property.psk="";
				}
			}
	        if(obj.has("VersionUpdate")){
	        	property.VersionUpdate=obj.getString("VersionUpdate");
	        }else{
	        	property.VersionUpdate="";
	        }	
	        
	        if(obj.has("new_version")){
	        	property.NewVer=obj.getString("new_version");
	        }else{
	        	property.NewVer="";
	        }		        
	        
	        if(obj.has("NewVer")){
	        	property.NewVer=obj.getString("NewVer");
	        }else{
	        	property.NewVer="";
	        }		        
			
	        if(obj.has("streams")){
	        	property.streams=(int)CapabilityChecker.parseNumber(obj.getString("streams"));
	        }else{
	        	property.streams = 0;
	        }
	        
	        if(obj.has("streams_all")){
	        	property.streamAll=(int)CapabilityChecker.parseNumber(obj.getString("streams_all"));
	        	// Example: streams_all 6 gives binary "110", stored reversed as "011", so
	        	// character 1 tells whether bit 1 is set.
	        	property.streamAllStr = new StringBuffer(Long.toBinaryString(property.streamAll)).reverse().toString();
	        }else{
	        	property.streamAll = -1;
	        }
	        	        
	        if(obj.has("external")){
	        	property.external=(int)CapabilityChecker.parseNumber(obj.getString("external"));
	        }else{
	        	property.external = 0;
	        }
	        
	        if(obj.has("project")){
	        	property.project = obj.getString("project");
	        }else{
	        	property.project = "";
	        }
	        // The stored count is one more than the value read. A missing key or 0 becomes 6 and
	        // then 7; a value of 10 becomes 11.
	        if(obj.has("preset_key")){
	        	property.preset_key = obj.getInt("preset_key");
				if(property.preset_key==0)
				{
					property.preset_key = 6;
				}
	        }
			else
	        {
	        	property.preset_key = 6;
	        }
    		property.preset_key = property.preset_key+1;
	        
	        if(obj.has("upnp_version")){
	        	property.upnp_version = obj.getString("upnp_version");
	        }else{
	        	property.upnp_version = "0";
	        }
	        
	        if(obj.has("upnp_uuid")){
	        	property.upnp_uuid = obj.getString("upnp_uuid");
	        }else{
	        	property.upnp_uuid = "";
	        }
	        
	        if(obj.has("plm_support")){
	        	 property.plm_support = (int)CapabilityChecker.parseNumber(obj.getString("plm_support"));
	        }else{
	        	property.plm_support = 0 ;
	        }
			
			if(obj.has("uart_pass_port")){
	        	 // The value must be a decimal integer string. Otherwise Integer.parseInt throws
	        	 // NumberFormatException, which the JSONException handler does not catch; the same
	        	 // holds for communication_port.
	        	 property.uart_pass_port = Integer.parseInt(obj.getString("uart_pass_port"));
	        }else{
	        	property.uart_pass_port = 0 ;
	        }
			
			if(obj.has("usb")){
	        	 property.usb = obj.getString("usb");
	        }else{
	        	property.usb = "" ;
	        }
			
			if(obj.has("communication_port")){
	        	 property.communication_port = Integer.parseInt(obj.getString("communication_port"));
	        	 property.iscommunication = true;
	        }else{
	        	property.communication_port = 0 ;
	        	property.iscommunication = false;
	        }			

	        if(obj.has("capability")){
	        	property.capability=(int)CapabilityChecker.parseNumber(obj.getString("capability"));
	        }

	        if(obj.has("cap1")){
	        	property.cap1=(int)CapabilityChecker.parseNumber(obj.getString("cap1"));
	        }
	        if(obj.has("DeviceName")){
	        	property.DeviceName=obj.getString("DeviceName");
	        }else{
	        	property.DeviceName="";
	        }
	        if(obj.has("GroupName")){
	        	property.GroupName=obj.getString("GroupName");
	        }else{
	        	property.GroupName="";
	        }	     
			if(obj.has("mcu_ver")){
	        	property.mcu_ver=obj.getString("mcu_ver");
	        }else{
	        	property.mcu_ver="";
	        }	   			

			if(obj.has("mcu_ver_new")){
	        	property.mcu_ver_new=obj.getString("mcu_ver_new");
	        }else{
	        	property.mcu_ver_new="";
	        }	   	

			if(obj.has("time")){
	        	property.time=obj.getString("time");
	        }else{
	        	property.time="";
	        }	   			
					        
			if(obj.has("alexa_ver")){
	        	property.alexa_ver=obj.getString("alexa_ver");
	        }else{
	        	property.alexa_ver="";
	        }
			
			if(obj.has("iheartradio_new")){
	        	property.iheartradio_new=obj.getString("iheartradio_new");
	        }else{
	        	property.iheartradio_new="";
	        }
			
			if(obj.has("tvs_ver")){
	        	property.tvs_ver=obj.getString("tvs_ver");
	        }else{
	        	property.tvs_ver="";
	        }
			
			if(obj.has("dueros_ver")){
	        	property.dueros_ver=obj.getString("dueros_ver");
	        }else{
	        	property.dueros_ver="";
	        }
			
			if(obj.has("auth")){
	        	property.auth=obj.getString("auth");
	        }
	        if(obj.has("encry")){
	        	property.encry=obj.getString("encry");
	        }
	        if(obj.has("region")){
	        	property.region=obj.getString("region");
	        }
	        // The regex-extracted names win over the parsed, blanked values whenever they are
	        // non-empty. When a name did not match the pattern, the parsed value stays.
	        if(!StringUtils2.isEmpty(deviceName)){
	        	property.DeviceName = deviceName;
	        }
	        if(!StringUtils2.isEmpty(groupName)){
	        	property.GroupName = groupName;
	        }
	        if(obj.has("date")){
	        	property.date=obj.getString("date");
	        }

	        if(obj.has("silenceOTATime")){
	        	property.silenceUpgradeTime=obj.getString("silenceOTATime");
	        }
	        
	        if(obj.has("DeviceSN")){
	        	property.deviceSN=obj.getString("DeviceSN");
	        }

            if(obj.has("tz")){
                property.tz=obj.getInt("tz");
            }else{
            	property.tz=0;
            }

            if(obj.has("tz2")){
                property.tz2=obj.getInt("tz2");
            }
            
            if(obj.has("mqtt_support")){
            	property.mqtt_support = obj.getString( "mqtt_support");
            }
            if(obj.has("privacy_mode")){
            	property.privacy_mode= obj.getInt( "privacy_mode");
            }
            if(obj.has("lbc_support")){
            	property.lbc_support= obj.getInt( "lbc_support");
            }
            if(obj.has("TimeZone")) {
                property.timeZone = obj.getDouble("TimeZone");
            }

			property.cancelClick = false;
        } catch (JSONException e) {
        	e.printStackTrace();
        }
		return property;
	}

	/**
	 * Each model check is a case-sensitive prefix test, and a model that StringUtils2.isEmpty
	 * rejects gives false. Example: "BUSH_31326_A" matches, "bush_31326" does not.
	 */
	public static class BushModelCheck{
		public static boolean isBush31326(String model){
			if(StringUtils2.isEmpty(model)){
				return false;
			}

			if(model.startsWith("BUSH_31326")){
				return true;
			}
			return false;
		}
	}

	/**
	 * Same prefix rule as above for the two TIBO models.
	 */
	public static class TiboModelCheck{
		public static boolean isTibo31322(String model){
			if(StringUtils2.isEmpty(model)){
				return false;
			}

			if(model.startsWith("TIBO_31322")){
				return true;
			}
			return false;
		}

		public static boolean isTibo31323(String model){
			if(StringUtils2.isEmpty(model)){
				return false;
			}

			if(model.startsWith("TIBO_31323")){
				return true;
			}
			return false;
		}
	}

	/**
	 * Same prefix rule for the CAW-18057 and SYLVANIA prefixes.
	 */
	public static class CawSylvaniaModelCheck{
		public static boolean isCaw18057(String model){
			if(StringUtils2.isEmpty(model)){
				return false;
			}

			if(model.startsWith("CAW-18057")){
				return true;
			}
			return false;
		}

		public static boolean isSylvania(String model){
			if(StringUtils2.isEmpty(model)){
				return false;
			}

			if(model.startsWith("SYLVANIA")){
				return true;
			}
			return false;
		}
	}


	/**
	 * Decodes psk to bytes with SsidUtils.decodeToBytes and AES-decrypts that text with
	 * hexStringKey. The result is truncated and decoded again with decodeToBytes. Returns null
	 * when AesDecryptor returns null.
	 */
	private static String convertPsk(String psk, String hexStringKey) {
		byte[] bys = SsidUtils.decodeToBytes(psk);
		// This String conversion and the later ones use the platform default charset.
		String temp = new String(bys);
		String data = AesDecryptor.decrypt(temp, hexStringKey);
		String retData;
		if (data == null) {
			return null;
		}else{
			bys = data.getBytes();
			// cut the decrypted text at the first zero byte
			int index = -1;
			for (int i = 0; i < bys.length; i++) {
				if (bys[i] == 0) {
					index = i;
					break;
				}
			}

			// A zero at index 0, or no zero at all, leaves the bytes whole. Example: bytes a, b,
			// 0, 0 become a, b.
			if (index > 0) {
				bys = Arrays.copyOfRange(bys, 0, index);
			}
			temp = new String(bys);
			retData = new String(SsidUtils.decodeToBytes(temp));
		}

		return retData;
	}
	/**
	 * Empties every DeviceName value in the text. The lookbehind needs exactly "DeviceName":" with
	 * no space, and the lazy match stops at the first "," so another key must follow. A name that
	 * is last in the object is left untouched.
	 */
	private static String dealWithDeviceName(String destStr){
		String des;
		String reg = "(?<=" + "\"DeviceName\":" + "\").*?(?=\",\")";
		des = destStr.replaceAll(reg,"");
		return des;
	}

	/**
	 * Same rule as dealWithDeviceName, applied to GroupName.
	 */
	private static String dealWithGroupName(String destStr){
		String des;
		String reg = "(?<=" + "\"GroupName\":" + "\").*?(?=\",\")";
		des = destStr.replaceAll(reg,"");
		return des;
	}

	/**
	 * Returns the first match of the DeviceName pattern, or "" when there is none. The loop breaks
	 * after one find, so later matches are ignored.
	 */
	private static String getDeviceName(String destStr){
		String name = "";
		String reg = "(?<=" + "\"DeviceName\":" + "\").*?(?=\",\")";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(destStr);
		while (matcher.find()){
			name = matcher.group();
			break;
		}
		return name;
	}

	/**
	 * Same rule as getDeviceName, applied to GroupName.
	 */
	private static String getGroupName(String destStr){
		String name = "";
		String reg = "(?<=" + "\"GroupName\":" + "\").*?(?=\",\")";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(destStr);
		while (matcher.find()){
			name = matcher.group();
			break;
		}
		return name;
	}

	/**
	 * True only when VersionUpdate is exactly "1"; the parser sets it to "" when the key is
	 * missing.
	 */
	public boolean hasNewVersion(){
        if(this.VersionUpdate.equals("1")){
        	return true;
        }else{
        	return false;
        }
	}
	/**
	 * Case-insensitive substring test, so "Release-BACKUP" counts; a null build gives false.
	 */
	public boolean isBuildBackup(){
		if(build!=null && build.toLowerCase().contains("backup") )
			return true;

		return false;
	}
	
	/**
	 * Sets the value without the selected-device check, the change notice or the lock that
	 * setInternet uses.
	 */
	public void setInternetAccessed(int internet) {
		this.internet = internet;
	}

	/**
	 * 1 and 2 mean connected; -1, 0 and any other value mean not connected.
	 */
	public boolean isInternetAccessed() {
		if (this.internet == -1) {
			return false;
		}
		if (this.internet == 0) {
			return false;
		}
		if (this.internet == 1) {
			return true;
		}
		if (this.internet == 2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Case-sensitive prefix test on project; null or empty gives false.
	 */
	public boolean isPureProject(){
		if (project == null) {
			return false;
		}
		if (TextUtils.isEmpty(project)) {
			return false;
		}
		if (project.startsWith("Pure_DiscovR")) {
			return true;
		}
		return false;
	}
}
