/*
 * Parses a reply made of header-style lines separated by CRLF into a map. The reply is accepted
 * only if it has an `EASYLINK: 1` line and a `LOCATION` line whose URL yields a host. The map can
 * hold `EASYLINK`, `IP`, `MES`, `UUID` and `SECURITY_MODE`. Whether the map is returned also
 * depends on the configured product type.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

import com.bravevan.library.smartlinkver2.SdkConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ResponseParser {

    public static synchronized Map<String, Object> parse(String response){
        String[] strs = response.split("\r\n");
        boolean has = false;
        Map<String, Object> map = new HashMap<String, Object>();
        for (String line : strs){
            if (line.startsWith("EASYLINK:")){
                // The offset skips the tag and one more character, usually a space. For example,
                // `EASYLINK: 1` becomes `1`.
                response = line.substring("EASYLINK:".length() + 1).trim();
                if (response.equals("1")){
                    map.put("EASYLINK", "1");
                    has = true;
                    break;
                }
            }
        }
        // Without an `EASYLINK` value of `1`, nothing else is parsed.
        if (!has)
            return null;
        try {
            for (String line : strs){
                if (line.startsWith("LOCATION")){
                    response = line.substring("LOCATION:".length() + 1);
                    URL url = new URL(response);
                    map.put("IP", url.getHost());
                }else if (line.startsWith("MES")){
                    map.put("MES", line.substring("MES:".length() + 1));
                }else if (line.startsWith("USN")){
                    // For example, `USN: uuid:abcd::upnp:rootdevice` gives `uuid:abcd` before the
                    // `::`, and the text after the first colon gives the UUID `abcd`.
                    response = line.substring("USN:".length() + 1).split("::")[0].trim();
                    map.put("UUID", response.substring(response.indexOf(":") + 1));
                }else if (line.startsWith("SERVER")){
                    // `HTTPS 2.0` is tested first because the plain `HTTPS` test would also match
                    // it.
                    if (line.contains("HTTPS 2.0")){
                        map.put("SECURITY_MODE", "HTTPS 2.0");
                    }else if (line.contains("HTTPS")){
                        map.put("SECURITY_MODE", "HTTPS");
                    }else {
                        map.put("SECURITY_MODE", "HTTP");
                    }
                }
            }
            if (map.containsKey("IP")){
                // MAINMUZO and LOCAL_TESTER only need an IP. ALIBABA also needs `MES`. Any other
                // product type always gets null.
                ProductType type = SdkConfig.productType;
                if (type == ProductType.MAINMUZO){
                    return map;
                }else if (type == ProductType.ALIBABA){
                    if (map.containsKey("MES")){
                        return map;
                    }
                }else if (type == ProductType.LOCAL_TESTER){
                    return map;
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // This line is reached when there is no IP, when the product type rules reject the map, or
        // when the URL is malformed.
        return null;
    }
}
