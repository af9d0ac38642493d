// Stand-in for PictureSelector 2.x (com.luck.picture.lib): opens the gallery, turns the picker's
// answer into LocalMedia file paths (content is copied into the cache dir), and previews a file
// with an ACTION_VIEW intent.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private static Context appContext;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** mimeType: PictureMimeType.ofImage(). */
    public PictureSelectionModel openGallery(int mimeType) {
        // mimeType is ignored, so only images are offered; the library filters its gallery by this
        // value.
        return new PictureSelectionModel(activity);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) return result;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Uses the context saved by create(), which must have run first in this process; the
        // library's method needs only the intent.
        Context context = appContext;
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            if (uri == null) continue;
            String mime = resolver.getType(uri);
            if (mime == null) mime = "image/jpeg";
            if ("file".equals(uri.getScheme())) {
                result.add(new LocalMedia(uri.getPath(), mime));
                continue;
            }
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            File file = new File(context.getCacheDir(),
                    "picked_" + System.currentTimeMillis() + "_" + i + "." + (ext != null ? ext : "jpg"));
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                if (in == null) continue;
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                result.add(new LocalMedia(file.getAbsolutePath(), mime));
            } catch (IOException e) {
                Log.w("PictureSelector", "cannot copy " + uri, e);
            }
        }
        return result;
    }

    /**
     * The library opens its own preview screen; here another app views the file through
     * ACTION_VIEW.
     */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        LocalMedia media = medias.get(position);
        view(media.getPath(), media.getPictureType());
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        activity.startActivity(intent);
    }
}
