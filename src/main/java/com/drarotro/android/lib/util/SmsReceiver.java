/*
 * Turns an incoming SMS broadcast into a local broadcast carrying a five-character code. onReceive
 * hands the intent to handleSms, which joins the PDU bodies and takes the sender from the first
 * part. check then requires a matching sender and one of three fixed phrases, and generateNumbers
 * pulls the digits out of the text. verify then sends the result through LocalBroadcastManager.
 */
package com.drarotro.android.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

public class SmsReceiver extends BroadcastReceiver
{

    /**
     * Used both as the local broadcast action and as the key of the extra that holds the code.
     */
    public static final String SMS_UPDATE = "SMS_UPDATE";

    private static final String PHONE_NUMBER = "9812345678";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent != null)
        {
            handleSms(intent, context);
        }
    }

    /**
     * Any exception or error along the way is caught and only printed, so a malformed PDU never
     * reaches the caller.
     */
    public static void handleSms(Intent intent, Context context)
    {
        try
        {
            StringBuilder body = new StringBuilder();
            String number = null;

            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                if (pdusObj != null)
                {
                    SmsMessage[] messages = new SmsMessage[pdusObj.length];

                    for (int i = 0; i < messages.length; i++)
                    {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);

                        if (messages[i] != null)
                        {
                            body.append(messages[i].getMessageBody());

                            // The sender is read from the first part only; if that part is null,
                            // number stays null and nothing is sent.
                            if (i == 0)
                            {
                                SmsMessage sms = messages[0];

                                if (sms != null)
                                {
                                    number = sms.getOriginatingAddress();
                                }
                            }
                        }
                    }
                }
            }

            String wholeText = body.toString();

            if(number != null && (wholeText.length() > 0) && check(number, wholeText))
            {
                StringBuilder codes = generateNumbers(wholeText);

                verify(codes.toString().trim(), context);
            }

        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The sender passes in six forms: as given or with whitespace removed, compared with the
     * constant, the constant with every "98" removed, or the constant prefixed by "+".
     */
    private static boolean check(String number, String wholeText)
    {
        boolean res = (number.equals(PHONE_NUMBER) ||
                number.replaceAll("\\s", "").equals(PHONE_NUMBER)
                || number.equals(PHONE_NUMBER.replace("98", "")) ||
                number.replaceAll("\\s", "").equals(PHONE_NUMBER.replace("98", "")) ||
                number.equals("+" + PHONE_NUMBER) ||
                number.replaceAll("\\s", "").equals("+" + PHONE_NUMBER));
        if(res)
        {
            res = wholeText.contains("کد فعالسازی") || wholeText.contains("کد فعال سازی") || wholeText.contains("کد ورود");
        }
        return res;
    }

    /**
     * Keeps every digit and inserts one space at the first non-digit after the first digit run.
     * Example: "code 12345 valid 2 min" gives "12345 2", while "code: 12345" gives "12345".
     */
    private static StringBuilder generateNumbers(String wholeString)
    {
        StringBuilder codes = new StringBuilder();
        boolean one = false;
        for (char c : wholeString.toCharArray())
        {
            if (Character.isDigit(c))
                codes.append(c);
            else
            {
                if (codes.length() > 0 && !one)
                {
                    one = true;
                    codes.append(" ");
                }
            }
        }
        return codes;
    }

    private static void verify(String s, Context context)
    {
        if (!TextUtils.isEmpty(s))
        {
            // After trimming, only exactly five characters are broadcast, so a text with a second
            // digit run, such as "12345 2" (seven characters), sends nothing.
            if (s.length() == 5)
            {
                Intent intent = new Intent(SMS_UPDATE);
                intent.putExtra(SMS_UPDATE, s);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}
