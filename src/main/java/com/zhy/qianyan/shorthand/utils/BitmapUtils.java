package com.zhy.qianyan.shorthand.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;

import com.zhy.qianyan.shorthand.receiver.MyBroadcastReceiver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class BitmapUtils {

    /**
     * drawable转Bitmap
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable){
        // A BitmapDrawable is returned as its own backing bitmap, with no copy or drawing.
        if (drawable instanceof BitmapDrawable){
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // Other drawables are drawn at their intrinsic size, which must be positive, since
        // createBitmap rejects sizes of zero or below. Any opacity other than OPAQUE picks
        // ARGB_8888 to keep alpha; opaque drawables use RGB_565 at 2 bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap); //建立对应bitmap的画布
        // Without bounds the drawable has an empty rectangle, and draw would paint nothing onto
        // the canvas.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas); //把drawable内容画到画布中
        return bitmap;
    }

    /**
     * Request code passed to requestPermissions; the Activity's onRequestPermissionsResult
     * receives the result under this code.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * 保存图片到指定路径下
     * @param context
     * @param bitmap
     * @param imgName 图片名称
     * @param parentFile 父文件夹
     */
    public static String saveLocalImage(Context context, Bitmap bitmap, String imgName, File parentFile){
        // Writes the bitmap as PNG only when WRITE_EXTERNAL_STORAGE is granted, then asks the
        // media scanner to index it. Otherwise it only requests the permission, which needs
        // context to be an Activity, and nothing is written on this call. IOExceptions are printed
        // and swallowed, and the path is returned whether or not the write happened.
        File f = new File(parentFile,imgName);

        FileOutputStream fOut = null;
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                fOut = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                Uri imageUri = Uri.fromFile(f);
                //将图片保存到图片库中
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
            } else {
                // We don't have permission to write
                ActivityCompat.requestPermissions((Activity)context, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }

    /**
     * 刷新图库
     * @param context
     * @param filePath
     */
    public static void refreshAlbum(Context context, File filePath){
        // Does nothing if filePath does not exist. Otherwise it adds the image to MediaStore, then
        // broadcasts REFRESH_ALBUM with the Uri extra that MyBroadcastReceiver reads. A
        // FileNotFoundException from insertImage is printed, and the broadcast is then skipped.
        try {
            if (filePath.exists()) {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath.getAbsolutePath(), filePath.getName(), null);
                Uri uri = Uri.fromFile(filePath);
                /**
                 * 在通知中去刷新相册并且toast提示
                 */
                Intent updateAlbum = new Intent(MyBroadcastReceiver.REFRESH_ALBUM);
                updateAlbum.putExtra("Uri", uri.toString());
                updateAlbum.putExtra("fileName", filePath.getName());
                context.sendBroadcast(updateAlbum);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * 复制图片
     * @param src
     * @param dest
     * @return
     */
    public static Pair<Boolean, String> copyImage(String src, String dest){
        BufferedOutputStream bos = null;
        try {
            src = src.replace("file://", "");
            File srcF = new File(src);
            if (!srcF.exists()){
                return new Pair<>(false, dest);
            }
            //来源的录音文件
            if (src.endsWith(".pcm")){
                return new Pair<>(copyFile(src, dest), dest);
            }
            File srcFile = new File(src);
            String srcName = srcFile.getName();
            // Text after the last dot, lower-cased; a name with no dot gives lastIndexOf -1, so
            // the whole name is used.
            String fileType = srcName.substring(srcName.lastIndexOf(".") + 1).toLowerCase();
            if (fileType.equals("gif")) {
                return new Pair<>(copyFile(src, dest), dest);
            } else if (fileType.equals("jpeg") || fileType.equals("jpg")) {
                // The compare is case-sensitive, so dest b.jpeg or b.JPG both become b.jpg.
                if (!dest.substring(dest.lastIndexOf(".") + 1).equals("jpg")){
                    //防止改后缀引起的图片格式异常
                    dest = dest.substring(0, dest.lastIndexOf(".")) + ".jpg";
                }
                return new Pair<>(copyFile(src, dest), dest);
            } else{
                // e.g. src a.png with dest /x/b.png is written as JPEG to /x/b.jpg, and JPEG keeps
                // no alpha.
                String jpgDest = dest.substring(0, dest.lastIndexOf(".")) + ".jpg";
                Bitmap image = BitmapFactory.decodeFile(src);
                bos = new BufferedOutputStream(new FileOutputStream(jpgDest));
                if (image.compress(Bitmap.CompressFormat.JPEG,80,bos)){
                    bos.flush();
                }
                return new Pair<>(true, jpgDest);
            }
        }catch (Exception err){
            return new Pair<>(false, dest);
        }finally {
            try {
                if (bos!=null){
                    bos.close();
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * 复制单个文件
     * @param oldPath  String 原文件路径  如：c:/fqf.txt
     * @param newPath  String 复制后路径  如：f:/fqf.txt
     * @return  boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            oldPath = oldPath.replace("file://", "");
            File oldFile = new File(oldPath);
            // 文件存在时
            if (oldFile.exists()) {
                // 读入原文件
                inStream = new FileInputStream(oldFile);
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[4096];
                int byteread;
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                return true;
            }else {
                return false;
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            return false;
        }finally {
            if (inStream!=null){
                try {
                    inStream.close();
                }catch (Exception err){
                    //这里不抛异常
                }
            }
            if (fs!=null){
                try {
                    fs.close();
                }catch (Exception err){
                    //这里不抛异常
                }
            }
        }
    }

    /**
     * 保存图片到相册
     * @param context
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void saveImageToAlbum(Context context, String src, String dest) throws IOException {
        if (src.startsWith("file://")){
            src = src.replace("file://","");
            //添加支持的图片后缀
            MimeTypeMap m = MimeTypeMap.getSingleton();
            // The name is the current time in milliseconds plus an extension. When MimeTypeMap
            // knows the extension, the MIME subtype is used, so a .jpg source maps to image/jpeg
            // and is saved as .jpeg. Otherwise the last dot segment is kept as written if it is
            // png, jpg, jpeg or gif in any case, else .jpg is used.
            String ex = m.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(src));
            String fileName = "";
            if(ex!=null && !"".equals(ex) && !ex.isEmpty()) {
                String[] tmps = ex.split("/");
                fileName = System.currentTimeMillis() +"." + tmps[1];
            } else{
                String[] tmps = src.split("\\.");
                String tmp = tmps[tmps.length-1];
                String[] types = new String[]{"png","jpg","jpeg","gif"};
                List<String> typeList = Arrays.asList(types);
                if (typeList.contains(tmp.toLowerCase())){
                    fileName = System.currentTimeMillis() +"." + tmp;
                }else{
                    fileName = System.currentTimeMillis() +".jpg";
                }
            }
            File file = new File(dest);
            if(!file.exists()){
                file.mkdirs();
            }
            File destFile = new File(file, fileName);
            if(copyFile(src, destFile.getAbsolutePath())) {
                refreshAlbum(context, destFile);
            }
        } else{
            downLoadFromUrl(context, src, dest);
        }
    }

    /**
     * 网络下载图片
     * @param context
     * @param urlStr
     * @param path
     * @throws IOException
     */
    public static void downLoadFromUrl(Context context, String urlStr, String path) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 设置超时间为3秒
        conn.setConnectTimeout(3 * 1000);
        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

        // 得到输入流
        InputStream inputStream = conn.getInputStream();
        // 获取字节数组
        byte[] getData = readInputStream(inputStream);

        //添加支持的图片后缀
        MimeTypeMap m = MimeTypeMap.getSingleton();
        // Same naming as in saveImageToAlbum, except that an unknown extension falls back to .png
        // instead of .jpg.
        String ex = m.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(urlStr));
        String fileName = "";
        if(ex!=null && !"".equals(ex) && !ex.isEmpty()) {
            String[] tmps = ex.split("/");
            fileName = System.currentTimeMillis() +"." + tmps[1];
        } else{
            String[] tmps = urlStr.split("\\.");
            String tmp = tmps[tmps.length-1];
            String[] types = new String[]{"png","jpg","jpeg","gif"};
            List<String> typeList = Arrays.asList(types);
            if (typeList.contains(tmp.toLowerCase())){
                fileName = System.currentTimeMillis() +"." + tmp;
            }else{
                fileName = System.currentTimeMillis() +".png";
            }
        }

        File file = new File(path);
        if(!file.exists()){
            // mkdir creates only the last level, so path's parent must already exist or the
            // FileOutputStream below throws.
            file.mkdir();
        }
        File imageFile = new File(file, fileName);
        FileOutputStream fos = new FileOutputStream(imageFile);
        try {
            fos.write(getData);
        } finally {
            fos.close();
            inputStream.close();
            conn.disconnect();
        }
        refreshAlbum(context, imageFile);
    }

    /**
     * 从输入流中获取字节数组
     * @param inputStream
     * @return
     * @throws IOException
     */
    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        // Reads to end of stream in 1 KB chunks and returns every byte. inputStream is left open
        // for the caller, and closing a ByteArrayOutputStream has no effect, so toByteArray still
        // works.
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

    public static String viewToPath(View v){
        // On success, returns a path ending in .png under getExternalCacheDir(), named from
        // IOLib.UUID(), after passing the snapshot to QYBitmapUtil.saveBitmapToSD. An empty string
        // means v was null, the snapshot failed or saving threw.
        if(v == null) {
            return "";
        }
        try {
            Bitmap bmp = loadBitmapFromView(v);
            if (bmp == null) {
                return "";
            }
            String path = v.getContext().getExternalCacheDir() + File.separator + IOLib.UUID() + ".png";
            QYBitmapUtil.saveBitmapToSD(bmp, path);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Bitmap loadBitmapFromView(View v) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw,
        // which is caught and returned as null, so viewToPath yields "".
        try {
            int w = v.getWidth();
            int h = v.getHeight();
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawColor(Color.WHITE);
            /** 如果不设置canvas画布为白色，则生成透明 */

            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);

            return bmp;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
