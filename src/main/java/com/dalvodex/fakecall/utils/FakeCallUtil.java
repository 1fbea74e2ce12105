/*
 * Static helpers behind the fake-call feature: choosing a caller from a fixed number table or at
 * random from the device's contacts, fetching a contact's photo and cutting it to a circle,
 * writing a call-log row, formatting a countdown, telling whether a real call is active,
 * throttling clicks, and saving whether the in-call screen is up. State is shared through static
 * fields (the formatter, the last click time, two executors) and through the "fakecall"
 * preferences key that setShowInCallActivity writes and isShowingInCallActivity reads. Most
 * provider and system failures are caught, printed, and turned into null, false, or a skipped
 * write.
 */
package com.dalvodex.fakecall.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.dalvodex.fakecall.AppApplication;
import com.dalvodex.fakecall.R;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FakeCallUtil {
    /**
     * The pattern shows only the minute and second fields, so 125000 ms reads 02:05 and whole
     * hours are dropped: 3725000 ms also reads 02:05. It formats in UTC, so a zone's offset never
     * shifts the fields.
     */
    private static SimpleDateFormat sFormatter = new SimpleDateFormat("mm:ss");
    static {
        sFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Each executor has one worker, so tasks given to the same one run one at a time in submission
     * order; tasks on the two executors are not ordered against each other.
     */
    public static ExecutorService sSingleThread =  Executors.newSingleThreadExecutor();
    public static ExecutorService sSingleThread2 =  Executors.newSingleThreadExecutor();
    private static String[] NUMBERS = new String[] { "+911409802723","+13125787015", "+911400946175", "+14075191035", "+911408819460", "+911408946840","+918286008542", "+14174290850", "+912261882020",
            "+242800105514","+18666850150","+19122857485","+212692280179", "+18888955641", "+46114960651", "+911408939024",
             "+911408949122","+911408939343", "+912241926600","+911408949730",
            "+255411414228", "+37240144213","+46150400709","+46757575223" };

    public static String getRandomNumber(){
        // Math.random() is in [0,1), so the index is always 0 to length-1: with the 24 entries,
        // 0.999 × 24 = 23.98 truncates to 23, the last one.
        int num = (int)(Math.random()* NUMBERS.length);
        return NUMBERS[num];
    }

    /**
     * Only acts on API 23 and later; on older releases it returns without doing anything.
     */
    public static void ignoreBatteryOptimization(Activity activity) {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        boolean hasIgnored  ;
        //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
            // The system settings screen asking the user to exempt this package opens only when it
            // is not already exempt; a Throwable from a device without that screen is printed
            // instead of crashing.
            if (!hasIgnored) {
                try {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:"+activity.getPackageName()));
                    activity.startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the small icon is set, so the notification has no title or text.
     */
    public static Notification createCallerNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        Notification notification = builder.build();

        return notification;
    }

    // 最近一次点击的时间
    private static long lastClickTime = 0;
    /**
     * 判断是否快速点击
     */
    public synchronized static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // lastClickTime moves only when a click is accepted, so taps at 0, 400, 800 and 1000 ms
        // return false, true, true, false; the first call always passes because the start value is
        // 0. Being synchronized keeps the check and the update together.
        if (currentTime - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * curTime is an absolute target in epoch milliseconds; a target 90500 ms ahead gives "01:30",
     * and a target already passed gives null.
     */
    public static String formatCountDown(long curTime) {
        long countDown = curTime - System.currentTimeMillis();
        String formatStr = null;
        if (countDown >= 0) {
            formatStr = sFormatter.format(countDown);
        }

        return formatStr;
    }

    public static String getCurrentDate() {
        // Uses the default locale's default date style.
        DateFormat dateFormat = DateFormat.getDateInstance(); // date
        return dateFormat.format(new Date());
    }

    public static boolean isShowingInCallActivity() {
        // Returns false until setShowInCallActivity has been called at least once.
        SharedPreferences sp = AppApplication.sContext.getSharedPreferences("fakecall", Context.MODE_PRIVATE);
        return sp.getBoolean("InCallShowStatus", false);
    }

    public static void setShowInCallActivity(boolean show)  {
        SharedPreferences sp = AppApplication.sContext.getSharedPreferences("fakecall", Context.MODE_PRIVATE);
       // apply() writes to disk in the background, but the in-memory value is visible at once to
       // later reads in this process.
       sp.edit().putBoolean("InCallShowStatus", show).apply();
    }

    /**
     * Cuts a centred square along the longer side only for landscape images; portrait ones keep
     * the top square. For 200×100, roundPx is 50, clip is 50, src is (50,0,150,100), and the
     * output is 100×100. Both halvings use integer division first: for 201×100 the clip is 50, so
     * a 101-wide strip is scaled into the 100-wide target.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        // The canvas is cleared to transparent and a circle is drawn; SRC_IN then keeps bitmap
        // pixels only where the circle is, so only the colour's full alpha matters, not its RGB.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }


    /**
     * Returns {name, number} from one random phone row, or null when the query fails or finds no
     * rows. Every row is loaded into memory before one is picked.
     */
    public static String[] getRandomContacts(Context context) {
        Cursor phones = null;
        try {
            String phoneNumber;
            String name;
            ArrayList<String[]> numberList = new ArrayList<>();
            phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone
                    .CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);

            if (phones != null) {
                if (phones.moveToFirst()) {
                    do {
                        // Columns are looked up by name rather than by position, so the order of
                        // the projection does not matter here.
                        phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String [] numInfo = {name, phoneNumber};
                        numberList.add(numInfo);
                    } while (phones.moveToNext());

                }
            }
            int size = numberList.size();
            if (size > 0) {
                int random = (int)(Math.random()*size);
                return numberList.get(random);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
           if (phones != null) {
               phones.close();
           }
        }

        return null;
    }

    /**
     * Resolves the number through PhoneLookup and takes the first matching contact's id; -1 means
     * no match, and the photo step is skipped. The high-resolution photo is preferred.
     */
    public static Bitmap getContactHeader( String number ) {
        Bitmap headBitmap = null;
        Cursor cursorCantacts = null;
        try
        {
            Uri inUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
           cursorCantacts = AppApplication.sContext.getContentResolver().query(inUri, new String[] {
                   BaseColumns._ID }, null,null,null);

            int contactID = -1;
            if( cursorCantacts!= null && cursorCantacts.getCount() > 0 )
            {
                cursorCantacts.moveToFirst();
                contactID = cursorCantacts.getInt(cursorCantacts.getColumnIndexOrThrow(BaseColumns._ID));
            }

            // headBitmap stays null when there is no match or nothing is decoded.
            if( contactID != -1 )
            {
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                        AppApplication.sContext.getContentResolver(),contactUri,true);
                headBitmap = BitmapFactory.decodeStream(input);
                if (input != null) {
                    input.close();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            // An out-of-memory error while decoding is swallowed, and null is returned instead.
            System.gc();
            System.gc();
        } finally {
            if( cursorCantacts != null )
            {
                cursorCantacts.close();
            }
        }
        return headBitmap;
    }

    /**
     * type is a CallLog.Calls type constant and duration is in seconds; the row is dated now, and
     * any failure, including a missing call-log permission, is only printed.
     */
    public static void addInsert(Context context, int type, String name, String number, int duration) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(CallLog.Calls.TYPE, type);
            cv.put(CallLog.Calls.NUMBER, number);
            cv.put(CallLog.Calls.DURATION, duration);
            // With an empty or null name, no cached name is stored, so the log entry carries only
            // the number.
            if(!TextUtils.isEmpty(name)) {
                LogUtil.v("addInsert"," addInsert CACHED_NAME " + name);
                cv.put(CallLog.Calls.CACHED_NAME, name);
            }
            cv.put(CallLog.Calls.DATE, System.currentTimeMillis());
            // Setting "new" to 0 marks the missed entry as already acknowledged.
            if(type == CallLog.Calls.MISSED_TYPE) {
                cv.put(CallLog.Calls.NEW, 0);
            }
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public static boolean phoneIsInUse(Context context) {
    boolean phoneInUse = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        phoneInUse = tm.isInCall();
        }else{

        // older releases have no public API, so the hidden ITelephony is reached by reflection
        TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;
        Method getITelephonyMethod;
            try {
                // Passing null parameter types selects the no-argument getITelephony;
                // setAccessible is needed because it is not public.
                getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class<?>[]) null);
                getITelephonyMethod.setAccessible(true);
                ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(mTelephonyManager, (Object[]) null);
                // isIdle() is true only when there is no call activity, so it is negated here.
                phoneInUse = !iTelephony.isIdle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return phoneInUse;
    }
}
