/*
 * Builds an in-memory index of the device's images, grouped by folder, from the Android media
 * store. The shared instance needs a Context through init before getImageBuckets is first called.
 * A load reads thumbnail paths keyed by image id, then walks every image row, grouping images into
 * folders by bucket id and attaching each one's thumbnail path. Results stay in the instance's
 * maps until a rescan is requested.
 */
package net.quatenex.szxy.android.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.item.ImageItem;
import net.quatenex.szxy.android.model.ImageFolder;

public class ImageGalleryScanner {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static ImageGalleryScanner instance;

    /**
     * Set only after a full load, so later calls without rescan return the cached maps.
     */
    private static boolean scanned = false;

    public static ImageGalleryScanner getInstance() {
        if (instance == null) {
            instance = new ImageGalleryScanner();
        }
        return instance;
    }

    private Context context;

    private ContentResolver contentResolver;

    /**
     * Image id as a decimal string mapped to its thumbnail file path; filled before images are
     * read so each image can look up its thumbnail.
     */
    private final HashMap<String, String> thumbnailPaths = new HashMap<String, String>();

    private final Map<String, ImageFolder> buckets = new HashMap<String, ImageFolder>();

    public void init(Context context) {
        // Only the first context is kept; later calls with another context are ignored.
        if (this.context == null) {
            this.context = context;
            contentResolver = context.getContentResolver();
        }
    }

    public Map<String, ImageFolder> getImageBuckets(boolean rescan) {
        // 要求重新扫描或尚未扫描过时重新加载
        if (rescan || !rescan && !scanned) {
            thumbnailPaths.clear();
            buckets.clear();
            loadBuckets();
        }
        // Returns the internal map itself, so a later rescan clears and refills the map a caller
        // already holds.
        return buckets;
    }

    private void loadThumbnails() {
        String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
        String selection = null;
        String[] selectionArgs = null;

        Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, null);
        readThumbnails(cursor);
        cursor.close();
    }

    private void readThumbnails(Cursor cursor) {
        if (cursor.moveToFirst()) {
            int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                int imageId = cursor.getInt(imageIdColumn);
                String data = cursor.getString(dataColumn);
                // The int id becomes a string so it matches the string ids read from the image
                // rows in loadBuckets.
                thumbnailPaths.put(imageId + "", data);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void loadBuckets() {
        loadThumbnails();
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                null);
        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int bucketDisplayNameColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            do {
                String id = cursor.getString(idColumn);
                String bucketId = cursor.getString(bucketIdColumn);
                String bucketDisplayName = cursor.getString(bucketDisplayNameColumn);
                String data = cursor.getString(dataColumn);
                // A folder is created the first time its bucket id appears; later rows with the
                // same bucket id append to its list in cursor order.
                ImageFolder imageFolder = buckets.get(bucketId);
                if (imageFolder == null) {
                    imageFolder = new ImageFolder();
                    buckets.put(bucketId, imageFolder);
                    imageFolder.images = new ArrayList<ImageItem>();
                    imageFolder.path = bucketDisplayName;
                    imageFolder.name = bucketId;
                }
                ImageItem image = new ImageItem();
                image.imageId = id;
                image.imagePath = data;
                // Null when the image has no thumbnail row.
                image.thumbnailPath = thumbnailPaths.get(id);
                imageFolder.images.add(image);
            } while (cursor.moveToNext());
        }
        cursor.close();
        scanned = true;
    }

}
