/*
 * Picks a five-digit code out of incoming SMS text and hands it to in-process listeners. onReceive
 * passes the intent to handleSms, which joins the bodies of all PDU parts, takes the sender from
 * the first part, and uses check to require an accepted sender and one of three fixed phrases.
 * generateNumbers then collapses the digits, and verify broadcasts the result locally under
 * SMS_UPDATE.
 */
package drarotro.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SmsReceiver extends BroadcastReceiver {


    /**
     * Compared in check as is, with every "98" substring removed, and with a leading "+", each
     * against the raw and whitespace-stripped sender.
     */
    private static final String PHONE_NUMBER = "9855501234";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        handleSms(intent, context);
    }


    public static final String SMS_UPDATE = "SMS_UPDATE";

    /**
     * Public and static so it can run on an intent delivered elsewhere; any failure, including a
     * bad PDU cast, is caught and printed.
     */
    public static void handleSms(Intent intent, Context context) {
        try {
            StringBuilder builder = new StringBuilder();

            Bundle extras = intent.getExtras();
            SmsMessage[] msgs = null;
            String address = null;

            if (extras != null) {
                // A long SMS arrives as several PDUs, so bodies are appended in order and the
                // phrase or code may span parts.
                Object[] pdus = (Object[]) extras.get("pdus");
                if (pdus != null) {
                    msgs = new SmsMessage[pdus.length];

                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        if (msgs[i] != null) {
                            builder.append(msgs[i].getMessageBody());
                            // The sender comes only from part 0; if that part fails to decode,
                            // address stays null and nothing is broadcast.
                            if (i == 0) {
                                if (msgs[i] != null) {
                                    address = msgs[i].getOriginatingAddress();
                                }
                            }
                        }
                    }
                }
            }

            String message = builder.toString();
            if (address != null && message.length() > 0){
                if (check(address, message)){
                    String code = generateNumbers(message).toString().trim();
                    verify(code, context);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static boolean check(String address, String message) {
        boolean hasAddress = address.equals(PHONE_NUMBER)
                || address.replaceAll("\\s", "").equals(PHONE_NUMBER)
                || address.equals(PHONE_NUMBER.replace("98", ""))
                || address.replaceAll("\\s", "").equals(PHONE_NUMBER.replace("98", ""))
                || address.equals("+".concat(PHONE_NUMBER))
                || address.replaceAll("\\s", "").equals("+".concat(PHONE_NUMBER));

        boolean hasException = (message.contains("کد فعالسازی")
                || message.contains("کد فعال سازی")
                || message.contains("کد ورود"));

        return hasAddress && hasException;
    }

    /**
     * Keeps every digit but inserts a single space, once, at the first non-digit after a digit:
     * "code 12345 ok" gives "12345 ", trimmed to "12345", while "1 2 3" gives "1 23".
     */
    private static StringBuilder generateNumbers(String message) {
        StringBuilder numbers = new StringBuilder();
        boolean space_flag = false;
        for (char c : message.toCharArray()) {
            if (Character.isDigit(c)) {
                numbers.append(c);
            } else if (numbers.length() > 0 && !space_flag) {
                numbers.append(" ");
                space_flag = true;
            }
        }
        return numbers;
    }

    private static void verify(String code, Context context) {
        // Only an exact five-character result passes, so a second digit run after the code means
        // nothing is broadcast.
        if (!TextUtils.isEmpty(code) && code.length() == 5) {

            Intent smsIntent = new Intent(SMS_UPDATE);
            smsIntent.putExtra(SMS_UPDATE, code);
            LocalBroadcastManager.getInstance(context).sendBroadcast(smsIntent);
        }
    }
}
