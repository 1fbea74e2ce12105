/*
 * Loads contact photos for phone numbers off the main thread and delivers them to ImageViews on
 * the main thread. loadImage packs each request into an ImageOpt, calls onStartLoadImg on the
 * caller's thread and submits a LoaderTask to a pool of five threads. The task finds the contact
 * id, decodes the photo and sends the ImageOpt to a main-looper handler, which passes the result
 * to the callback or sets the bitmap directly. clear drops pending deliveries and shuts the pool
 * down, and the next loadImage creates a new pool.
 */
package com.dalvodex.fakecall.utils;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.dalvodex.fakecall.AppApplication;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageTask{

    /**
     * Maps a number to its contact id, kept only for numbers whose photo decoded and removed when
     * decoding gives null; pool threads share it.
     */
    private static ConcurrentHashMap<String,Integer> mIdMap = new ConcurrentHashMap<>();

    public static interface ImageCallBack{
        public void onStartLoadImg(ImageView iv, String number);
        public void onCompleteLoadImg(ImageView iv, String number, Bitmap bitmap);
    }

    public static class  ImageOpt {
        public  ImageView imgView;
        public  Bitmap bitmap;
        public  String number;
        public  ImageCallBack callBack;
        /**
         * -1 means unknown, so the task falls back to the cache or a phone lookup.
         */
        public int contactId = -1;
    }

    private static ExecutorService executorService
        =Executors.newFixedThreadPool(5);

    public static void loadImage(final ImageView mImgView,
                                 final Integer contactId, final String number,final ImageCallBack callBack){
        ImageOpt opt = new ImageOpt();
        opt.imgView = mImgView;
        opt.number = number;
        opt.callBack = callBack;
        // A null contactId leaves the -1 default.
        if(contactId  != null){
            opt.contactId = contactId;
        }

        if(callBack != null){
            // Runs before the task is submitted, so the caller can set a placeholder first.
            callBack.onStartLoadImg(mImgView,number);
        }

        LoaderTask task = new LoaderTask(handler, opt);
        // clear sets the pool to null, so a new one is created here.
        if(executorService == null){
            executorService = Executors.newFixedThreadPool(5);
        }
        if(!executorService.isShutdown()){
            executorService.submit(task);
        }

    }

    static Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            ImageOpt opt = (ImageOpt) msg.obj;
            ImageView imgView = opt.imgView;
            Bitmap bitmap = opt.bitmap;
            String number = opt.number;
            ImageCallBack callBack = opt.callBack;
            // With a callback, the result is passed on even when the bitmap is null; without one,
            // the view changes only when a bitmap was decoded.
            if(callBack !=null){
                callBack.onCompleteLoadImg(imgView,number,bitmap);

            }else if(bitmap!=null){
                imgView.setImageBitmap(bitmap);
            }
        }

    };

    private static class LoaderTask implements Runnable{

        private Handler handler;
        private ImageOpt opt;
        public LoaderTask(Handler handler, final ImageOpt opt){
            this.handler = handler;
            this.opt = opt;
        }
        @Override
        public void run() {
            Bitmap headBitmap = null;
            Cursor cursorCantacts = null;
            try{
                int contactID = -1;
                try {
                    // Id order: the id passed in, then the cached id, then a PhoneLookup query on
                    // the encoded number.
                    if(opt.contactId != -1){
                        contactID = opt.contactId;
                    }else if(mIdMap.containsKey(opt.number)){
                        contactID =  mIdMap.get(opt.number);
                    }else {
                        String encodedNumber = Uri.encode(opt.number);
                        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber);
                        cursorCantacts = AppApplication.sContext.getContentResolver().query(lookupUri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);

                        // When several contacts match, the first row's id is used.
                        if (cursorCantacts != null && cursorCantacts.getCount() > 0) {
                            cursorCantacts.moveToFirst();
                            contactID =  cursorCantacts.getInt(cursorCantacts.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

                        }
                    }

                    if(contactID != -1){
                        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
                        // Passing true asks for the high-resolution photo when one exists.
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(AppApplication.sContext.getContentResolver(), contactUri,true);
                        headBitmap = BitmapFactory.decodeStream(input);//这就是最后的头像
                        if(input != null){
                            input.close();
                        }
                        if(headBitmap  != null){
                            if(!mIdMap.containsKey(opt.number)){
                                mIdMap.put(opt.number,contactID);
                            }
                        }else {
                            if(mIdMap.containsKey(opt.number)){
                                mIdMap.remove(opt.number);
                            }
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();

                }

            }finally {
                if(cursorCantacts!=null &&! cursorCantacts.isClosed()){
                    cursorCantacts.close();
                }
            }
            // A message is sent on every run, so each request that completes its task reaches
            // onCompleteLoadImg or the bitmap branch.
            Message message = Message.obtain();
            opt.bitmap = headBitmap;
            message.obj = opt;
            message.what =0 ;
            handler.sendMessage(message);
        }
    }

    public static void clear(){
        if(handler!=null){
            // Removes queued deliveries; shutdownNow then interrupts running tasks and drops
            // queued ones.
            handler.removeCallbacksAndMessages(null);
        }
        if(executorService!=null){
            executorService.shutdownNow();
            executorService = null;
        }

    }

}
