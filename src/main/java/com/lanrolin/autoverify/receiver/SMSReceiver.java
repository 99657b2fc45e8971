/*
 * Picks verification codes out of incoming SMS and hands each one to a subclass through
 * onCodeReceived. onReceive handles only the SMS_RECEIVED action, builds SmsMessage objects with
 * the platform helper on KitKat and later or from raw PDUs before that, and runs each body through
 * extractCode. extractCode chooses a digit length from keywords in the lowercased text and returns
 * the first run of that many digits, or "" when nothing fits.
 */
package com.lanrolin.autoverify.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SMSReceiver extends BroadcastReceiver {

    @SuppressLint({"SimpleDateFormat", "NewApi"})
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            SmsMessage[] messages = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            } else {
                messages = extractMessages(intent);
            }
            if (messages != null) {
                for (SmsMessage message : messages) {
                    String code;
                    String content = message.getMessageBody();
                    Log.i("SMSReceiver", "receive sms from " + message.getOriginatingAddress());
                    code = extractCode(content);
                    // Messages with no known keyword or digit run give "" and are skipped.
                    if (TextUtils.isEmpty(code)) continue;
                    onCodeReceived(code);
                    // Stops lower-priority receivers from getting this ordered broadcast; the loop
                    // still goes on, so two code messages in one batch call onCodeReceived twice.
                    abortBroadcast();
                }
            }
        }
    }

    public abstract void onCodeReceived(String code);

    private SmsMessage[] extractMessages(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            return messages;
        }
        // Null when the intent has no extras; onReceive then does nothing.
        return null;
    }

    /**
     * Keywords are tested in order and the first match decides the digit length. Example: "DDN
     * code 4821" lowercases to text containing "ddn", so match4Digits gives "4821".
     */
    private String extractCode(String text) {
        String code = "";
        text = text.toLowerCase();
        if (text.contains("ddn")) {
            code = match4Digits(text);
        } else if (text.contains("railwire wi-fi")) {
            code = match4Digits(text);
        } else if (text.contains("飞凡")) {
            code = match6Digits(text);
        } else if (text.contains("rzone") || text.contains("ozone")) {
            code = match6Digits(text);
        } else if (text.contains("joister") && text.contains("verification")) {
            int position = text.indexOf("verification");
            if (position >= 0) {
                // Cuts from the keyword to the end, so digits earlier in the message, such as a
                // phone number, are not matched.
                text = text.substring(position);
            }
            code = match4Digits(text);
        } else if (text.contains("joister") && text.contains("password")) {
            int position = text.indexOf("password");
            if (position >= 0) {
                text = text.substring(position);
            }
            code = match8Digits(text);
        } else if (text.contains("vodafone") && text.contains("password")) {
            // Keeps the text only up to the first letter of "valid", so later digits such as a
            // validity period are dropped: "vodafone password 123456 valid 30 min" becomes
            // "vodafone password 123456 v" and gives "123456".
            int position = text.indexOf("valid");
            if (position >= 0 && position + 1 < text.length()) {
                text = text.substring(0, position + 1);
            }
            code = match6Digits(text);
        } else if (text.contains("tatadocomo")) {
            code = match4Digits(text);
        }

        // The message body may carry codes or passwords, so it is not logged
        Log.i("SMSReceiver", "receive sms");
        return code;
    }

    /**
     * Returns the first four consecutive digits anywhere, even inside a longer number: "123456"
     * gives "1234". The six- and eight-digit versions below work the same way.
     */
    private String match4Digits(String text) {
        Pattern pattern = Pattern.compile("\\d{4}");
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            return m.group();
        } else {
            return "";
        }
    }

    private String match6Digits(String text) {
        Pattern pattern = Pattern.compile("\\d{6}");
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            return m.group();
        } else {
            return "";
        }
    }

    private String match8Digits(String text) {
        Pattern pattern = Pattern.compile("\\d{8}");
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            return m.group();
        } else {
            return "";
        }
    }

}
