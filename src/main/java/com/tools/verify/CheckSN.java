/*
 * Checks the connected device's serial number through numbered commands sent with sendCommand.
 * authenticateSN runs the full exchange. First SNcodeVerify.getRandom picks the key pair. Then
 * command 8015 returns serial and MAC, which must pass isCheckUID and are saved to the
 * "RTSP_CHECK" preferences. Commands 8016 to 8018 then trade numbers transformed by getExchange.
 * checkDevice and check do only the serial part after command 3035.
 */
package com.tools.verify;

import android.content.SharedPreferences;

import com.tortetec.module.function.NovatekAPI;
import com.tortetec.util.ParseResult;
import com.tools.wifiListener.WiFiApService;

public class CheckSN {


	public static boolean authenticateSN(int retry) {
		boolean result = false;
		// Must run first: it sets the key pair read by getKey and getExchange below.
		SNcodeVerify.getRandom();

		ParseResult parseResult = NovatekAPI.getParseResult(NovatekAPI.sendCommand(8015, new String[]{}, false));
		if(parseResult==null || !parseResult.getStatus().equals("0")){
			// Statuses "-1" and "-2" end the check at once with false.
			if((parseResult != null && parseResult.getStatus().equals("-1")) ||
					(parseResult != null && parseResult.getStatus().equals("-2")))
				return false;

			if(retry <= 3 && parseResult != null && parseResult.getStatus().equals("0"))
				return authenticateSN(retry+1);
			else
				return false;
		}

		if(!SNcodeVerify.isCheckUID(parseResult.getSN())){
			return false;// sn check failed.
		}

		// Serial and MAC are saved before the flag test, so they are stored even for a device
		// rejected below.
		SharedPreferences sp = WiFiApService.getContext().getSharedPreferences("RTSP_CHECK", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("serialNo", parseResult.getSN());
		editor.putString("macAddr", parseResult.getMacAddr());
		editor.commit();

		// The flag is keyed "SN:MAC" and defaults to true, so only an explicitly stored false
		// rejects the device.
		if (!sp.getBoolean(parseResult.getSN() +":"+parseResult.getMacAddr(), true)){// local set it true.
			return false;
		}

		parseResult = NovatekAPI.getParseResult(NovatekAPI.sendCommand(8016, new String[]{SNcodeVerify.getKey()+""}, false));
		if(parseResult==null || !parseResult.getStatus().equals("0")){
			return false;
		}

		// The device's reply to the key is transformed and sent back; the device's answer to that
		// becomes exchange.
		parseResult = NovatekAPI.getParseResult(NovatekAPI.sendCommand(8017, new String[]{""+SNcodeVerify.getExchange(Integer.parseInt(parseResult.getString())) }, false));
		if(parseResult==null || !parseResult.getStatus().equals("0")){
			return false;
		}
		int exchange = Integer.parseInt(parseResult.getString());


		parseResult = NovatekAPI.getParseResult(NovatekAPI.sendCommand(8018, new String[]{}, false));
		if(parseResult==null || !parseResult.getStatus().equals("0")){
			return false;
		}

		// The reply to 8018 must equal the transform of exchange, or the method returns false.
		int  checkData = SNcodeVerify.getExchange(exchange);
		boolean checkResult = (Integer.parseInt(parseResult.getString())==checkData);

		if(checkResult)
			return true;

		return result;
	}
	/*check device type on SN*/
	public static int checkDevice(){
		// Results: -1 when 3035 gives no parse result, 2 when the serial read or check fails, 1
		// when the stored flag is false, else 0.
		int result=0;
		boolean streaming = true;
		ParseResult parseResult_ = NovatekAPI.getParseResult(NovatekAPI.sendCommand(3035, new String[]{}, streaming));
		if (parseResult_ != null) {
			parseResult_ = NovatekAPI.getParseResult(NovatekAPI.sendCommand(8015, new String[]{}, streaming));
			if (parseResult_ != null && parseResult_.getStatus().equals("0") && SNcodeVerify.isCheckUID(parseResult_.getSN())) {
				SharedPreferences sp = WiFiApService.getContext().getSharedPreferences(
						"RTSP_CHECK", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("serialNo",
						parseResult_.getSN());
				editor.putString("macAddr",
						parseResult_.getMacAddr());
				editor.commit();
				// local set it true.
				if (!sp.getBoolean(parseResult_.getSN() + ":" + parseResult_.getMacAddr(), true)) {
					result=1;
				}
			} else {
				result=2;
			}
		}else {
			result=-1;
		}
		return result;
	}

	public static boolean check() {

		boolean result = false;
		boolean streaming = false;
		ParseResult parseResult_ = NovatekAPI.getParseResult(NovatekAPI.sendCommand(3035, new String[]{}, streaming));

		if(parseResult_!=null){
			if(parseResult_.getStatus().equals("0")){ // success
				streaming=true;
				parseResult_ = NovatekAPI.getParseResult(NovatekAPI.sendCommand(8015, new String[]{}, streaming));
				if(parseResult_!=null && parseResult_.getStatus().equals("0") && SNcodeVerify.isCheckUID(parseResult_.getSN())){
					SharedPreferences sp = WiFiApService.getContext()
							.getSharedPreferences(
									"RTSP_CHECK",
									0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(
							"serialNo",
							parseResult_.getSN());
					editor.putString(
							"macAddr",
							parseResult_.getMacAddr());
					editor.commit();
					result = sp.getBoolean(parseResult_.getSN()
								+":"+parseResult_.getMacAddr(),
								true);
				}
			}else if(parseResult_.getStatus().equals("-22")){
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				result = check();
			}
		}

		return result;
	}

}
