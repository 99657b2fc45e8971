/*
 * Sends records to the server as AES-encrypted posts and keeps failed ones in a local table for
 * later. A new record (row id -1) is encrypted and posted on the pool for its URL. Building one
 * also starts a pass that reloads every stored record and posts each in turn on the single default
 * thread. handleResponse closes the loop: a success deletes a stored row, a failed new record is
 * inserted, and stored records stay until they go through.
 */
package jalsaro.sdk.global.upload;

import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DataUploader {

    /**
     * Shared by all instances; startRetry sets retryTask and pendingList, and the retry loop
     * clears both once the list is empty.
     */
    private static Runnable retryTask = null;
    private static ArrayList<UploadRecord> pendingList = null;
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private UploadRecord record;

    public DataUploader(final UploadRecord record) {
        if (null == record || record.getUrl() == null) {
            return;
        }
        // Records loaded from the table already carry a real row id, so only brand-new uploads
        // start a retry pass.
        if (-1 == record.getRowId()) {
            startRetry();
        }
        this.record = record;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    if (-1 == DataUploader.this.record.getRowId()) {

                        if (null == DataUploader.this.record.getPlainText()) {
                            return;
                        }
                        // The random seed travels in the header; the AES key is derived from its MD5
                        String key_str = Arrays.toString(generateKey());
                        // MD5 gives 16 bytes, so toHex yields 32 characters; the first 16 give the
                        // 16-byte string that encrypt uses as key and IV.
                        String aesKey = toHex(md5(key_str)).substring(0, 16);
                        DataUploader.this.record.setBody(encrypt(aesKey, DataUploader.this.record.getPlainText()));
                        // After this the record holds only what the table saves, so a stored copy
                        // can be posted again without encrypting it again.
                        DataUploader.this.record.setPlainText(null);
                        DataUploader.this.record.setContentType(key_str);
                    }
                    Request request = new Request.Builder()
                            .url(HttpClient.resolve(DataUploader.this.record.getUrl()))
                            .post(RequestBody.create(HttpClient.JSON_MEDIA_TYPE, DataUploader.this.record.getBody()))
                            .addHeader("Contents-Type", DataUploader.this.record.getContentType())
                            .tag(DataUploader.this.record.getContentType())
                            .build();
                    Response response = HttpClient.execute(request);
                    handleResponse(response);
                } catch (Exception e) {
                    // Any exception from building or sending the request counts as a failed
                    // response.
                    handleResponse(null);
                }
            }
        };
        // Stored records run on the calling thread, which is the retry loop, so they go out one at
        // a time.
        if (record.getRowId() != -1) {
            // 立即执行
            task.run();
        } else {
            // 放入线程池执行
            ExecutorRegistry.getExecutor(record.getUrl()).execute(task);
        }
    }

    static String encrypt(final String KEY, String target) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int bLocks = cipher.getBlockSize();
            byte[] messgeBy = target.getBytes();
            int l = messgeBy.length;
            // NoPadding accepts only whole blocks, so zero bytes fill the last one: with 16-byte
            // blocks, a 20-byte text becomes 32 bytes.
            if (l % bLocks != 0)
                l = l + (bLocks - l % bLocks);
            byte[] fin = new byte[l];
            System.arraycopy(messgeBy, 0, fin, 0, messgeBy.length);
            // The key string's bytes serve as both the AES key and the IV.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(KEY.getBytes()));
            return Base64.encodeToString(cipher.doFinal(fin), 4).trim();
        } catch (Exception e) {
            Log.e("encrypt", "encrypt: " + e.toString());
        }
        return null;
    }

    /**
     * Each byte becomes two upper-case hex digits, high nibble first: 0x3A gives "3A", and -1
     * gives "FF" because the masks drop the sign bits.
     */
    static String toHex(byte[] bytes) {
        final StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (final byte b : bytes) {
            ret.append(HEX_DIGITS[(b & 0xF0) >>> 4])
                    .append(HEX_DIGITS[b & 0x0F]);
        }
        return ret.toString();
    }

    private void handleResponse(Response response) {
        // A record missing its URL, body or content type is neither deleted nor stored.
        if (null != record && null != record.getUrl() &&
                null != record.getBody() && null != record.getContentType()) {
            if (response != null && response.isSuccessful()) {
                // 成功
                if (-1 != record.getRowId()) {
                    try {
                        PendingDataStore.getInstance().deleteById(record.getRowId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closing the body releases the connection back to the client.
                response.body().close();
            } else {
                // 失败
                if (-1 == record.getRowId()) {
                    try {
                        PendingDataStore.getInstance().insert(record);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (response != null) {
                    response.body().close();
                }
            }
        }
    }

    static byte[] generateKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(new SecureRandom());
        SecretKey secretKey = keyGenerator.generateKey();
        byte[] raw = secretKey.getEncoded();
        return raw;
    }

    static byte[] md5(String message) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] md = messageDigest.digest(message.getBytes());
        return md;
    }

    private static synchronized void startRetry() {
        // The table is read only while pendingList is null; otherwise the list already loaded is
        // reused.
        if (null == pendingList) {
            try {
                pendingList = PendingDataStore.getInstance().loadAll();
                Log.e("erro2p_dataInfoList", "erro2p: " + pendingList.size());
            } catch (Exception e2) {
                Log.e("erro2p_dataInfoList", "run: " + e2.getMessage());

            }
        }
        retryTask = new Runnable() {
            @Override
            public void run() {
                // Each stored record is posted by its own DataUploader and then removed from the
                // front. When the list is empty, both statics reset and the loop stops. If loading
                // failed and the list is null, get(0) throws, the catch logs it, and the loop
                // ends.
                do {
                    try {
                        if (null != pendingList && pendingList.size() < 1) {
                            retryTask = null;
                            pendingList = null;
                        } else {
                            new DataUploader(pendingList.get(0));
                            pendingList.remove(0);
                            Log.e("datainfo", "run: " + SystemClock.currentThreadTimeMillis());
                        }
                    } catch (Exception e) {
                        Log.e("erro2p", "run: " + e.getMessage());
                    }
                } while (pendingList != null);
            }
        };
        // The default executor has one thread, so retry tasks run one after another.
        ExecutorRegistry.getDefaultExecutor().execute(retryTask);
    }

}
