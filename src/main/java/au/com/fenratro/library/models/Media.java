/*
 * Describes a photo or video from one of two sources. A local URI has its file name and size
 * worked out through MediaUtils; a server JSON object supplies a mime type and URL path.
 */
package au.com.fenratro.library.models;

import au.com.fenratro.library.App;
import au.com.fenratro.library.utils.MediaUtils;

import java.io.File;
import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

public class Media implements Serializable {
    public MediaType type;
    public String uri;
    public String fileName;
    public String fileSize;
    /**
     * Must be true before clearCache will delete anything.
     */
    public boolean canDelete = false;
    public String thumbPath;

    public enum MediaType {
        PHOTO,
        VIDEO
    }

    public Media(MediaType type, String uri) {
        this.type = type;
        this.uri = uri;
        this.fileSize = MediaUtils.getFileSizeFromPath(MediaUtils.getPathFromUri(App.CONTEXT, type, uri));
        this.fileName = MediaUtils.getFileNameFromPath(MediaUtils.getPathFromUri(App.CONTEXT, type, uri));
    }

    public Media(JsonObject object) {
        // The type stays null when the mime type is absent or names neither image nor video.
        if(object.getString("mimeType") != null) {
            String mimeType = object.getString("mimeType");
            if(mimeType.contains("image")) {
                type = MediaType.PHOTO;
            } else if(mimeType.contains("video")) {
                type = MediaType.VIDEO;
            }
        }
        if(object.getString("urlPath") != null) {
            uri = object.getString("urlPath");
        }
    }

    /**
     * Deletes the file that thumbPath resolves to, but only when canDelete is set and the file
     * exists; the result of delete is ignored.
     */
    public void clearCache() {
        String path = MediaUtils.getPathFromUri(App.CONTEXT, type, thumbPath);
        if(path != null && canDelete) {
            File file = new File(path);
            if(file.exists()) {
                file.delete();
            }
        }
    }
}
