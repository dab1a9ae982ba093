/*
 * Loads the device's music tracks from the media store into a static list once. It then picks
 * tracks from that list by position, at random, or relative to a static current track, according
 * to a play mode. All instances share the list and the current track, so prepare must fill the
 * list before getItem, getSongById or getRandomItem can return tracks. clearItems empties the list
 * so that the next prepare queries again.
 */
package com.zalnevio.hangbing.rgbmusic.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicRetriever {
    final String TAG = "TAG";

    /**
     * This list is static and shared by every instance; prepare adds to it only while it is empty.
     */
    public static List<Item> mItems = new ArrayList<Item>();
    ContentResolver mContentResolver;
    Random mRandom = new Random();
    public static final int MODE_SINGLE = 0x01;    //单曲
    public static final int MODE_LIST = 0x02;      //列表
    public static final int MODE_LIST_REPEAT = 0x03;///列表循环
    public static final int MODE_RANDOM = 0x04;     //随机

    public MusicRetriever(ContentResolver cr) {
        mContentResolver = cr;
    }

    public void prepare() {
        // A non-empty list skips the query entirely, so new media appears only after clearItems.
        if (mItems.size() <= 0) {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            Log.i(TAG, "Querying media...");
            Log.i(TAG, "URI: " + uri.toString());
            // 表示只查询是音乐的
            Cursor cur = mContentResolver.query(uri, null, "is_music = 1", null, null);

            Log.i(TAG, "Query finished. " + (cur == null ? "Returned NULL." : "Returned a cursor."));

            if (cur == null) {
                Log.e(TAG, "Failed to retrieve music: cursor is null :-(");
                return;
            }
            // An empty result is not an error for the list: it stays empty and the cursor is still
            // closed.
            if (!cur.moveToFirst()) {
                Log.e(TAG, "Failed to move cursor to first row (no query results).");
                cur.close();
                return;
            }

            Log.i(TAG, "Listing...");
            int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int albumColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);

            Log.i(TAG, "Title column index: " + String.valueOf(titleColumn));
            Log.i(TAG, "ID column index: " + String.valueOf(idColumn));

            do {
                Log.i(TAG, "ID: " + cur.getString(idColumn) + " Title: " + cur.getString(titleColumn));
                // Each row becomes an Item keyed by the media _ID, with its duration read as a
                // long in the column's own units.
                mItems.add(new Item(cur.getLong(idColumn), cur.getString(artistColumn), cur.getString(titleColumn), cur.getString(albumColumn), cur.getLong(durationColumn)));
            } while (cur.moveToNext());
            cur.close();

            Log.i(TAG, "Done querying media. MusicRetriever is ready.");
        }
    }

    public static void clearItems(){
        mItems.clear();
    }

    public ContentResolver getContentResolver() {
        return mContentResolver;

    }

    public Item getRandomItem() {
        // On an empty list this returns null instead of calling nextInt(0), which would throw.
        if (mItems.size() <= 0) {
            return null;

        }

        return mItems.get(mRandom.nextInt(mItems.size()));

    }
    /**
     * 由Id获得对应的Item
     */
    public Item getSongById(int id){
        if(mItems.size() <= 0){
            return null;
        }
        return mItems.get(id);
    }

    /**
     * The current track is static, so every instance moves the same position.
     */
    static Item currentItem = null;
    /**
     * 获得上一个或者下一个
     * @param mode 播放模式 MODE_LIST MODE_SINGLE MODE_LIST_REPEAT MODE_RANDOM
     * @param isNext true 下一个 false 上一个
     * @return 列表模式下到达列表两端时返回null
     */
    public Item getItem(int mode, boolean isNext){
        switch (mode){
            case MODE_LIST_REPEAT:
                // The first call in this mode picks the first track. This needs a non-empty list,
                // because get(0) on an empty list throws.
                if(currentItem == null){
                    currentItem = mItems.get(0);
                }else{
                    int index = 0;
                    // Finds the current track's position by comparing ids, then wraps around the
                    // ends. With three tracks and the current one at position 2, next gives
                    // position 0. With the current one at position 0, previous gives position 2.
                    for(Item i : mItems){
                        if(i.getId() == currentItem.getId()){
                            if(isNext){
                                if(mItems.size() == (index + 1)){
                                    currentItem = mItems.get(0);
                                }else{
                                    currentItem = mItems.get(index + 1);
                                }
                            }else{
                                if(index == 0){
                                    currentItem = mItems.get(mItems.size() - 1);
                                }else{
                                    currentItem = mItems.get(index - 1);
                                }

                            }
                            return currentItem;
                        }
                        index++;
                    }
                }
                // If the current track's id is no longer in the list, the loop finds nothing and
                // the old current track is returned unchanged.
                break;
            case MODE_LIST:
                if(currentItem == null){
                    currentItem = mItems.get(0);
                }else{
                    int index = 0;
                    for(Item i : mItems){
                        if(i.getId() == currentItem.getId()){
                            if(isNext){
                                // At either end of the list this returns null and leaves
                                // currentItem as it was, so a later call in the other direction
                                // still moves from that end.
                                if (mItems.size() == (index + 1)) {
                                    return null;
                                }
                                currentItem = mItems.get(index + 1);
                                return currentItem;
                            }else{
                                if (index == 0) {
                                    return null;
                                } else {
                                    currentItem = mItems.get(index - 1);
                                    return currentItem;
                                }

                            }
                        }
                        index++;
                    }
                }
                break;
            case MODE_RANDOM:
                // This can pick the same track again, and it becomes null when the list is empty.
                currentItem = getRandomItem();
                break;
            case MODE_SINGLE:
                // Single mode never advances: it sets the first track only when nothing is
                // current, and otherwise returns the same track.
                if(currentItem == null){
                    currentItem = mItems.get(0);
                }
                break;
            default:
                break;
        }
        return currentItem;
    }


    /**
     * Holds one track's media-store fields; the id is what getItem compares when it searches the
     * list for the current track.
     */
    public static class Item {
        long id;
        String artist;
        String title;
        String album;
        long duration;

        public Item(long id, String artist, String title, String album, long duration) {
            this.id = id;
            this.artist = artist;
            this.title = title;
            this.album = album;
            this.duration = duration;
        }

        public long getId() {
            return id;
        }

        public String getArtist() {
            return artist;
        }

        public String getTitle() {
            return title;
        }

        public String getAlbum() {
            return album;
        }

        public long getDuration() {
            return duration;
        }

        public Uri getURI() {
            // Builds the playable content URI by appending the media _ID to the external audio
            // URI.
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

        }
    }
}
