/*
 * A plain holder for one audio track's details, filled one setter at a time. Its path, name, album
 * and album id can be read back through getters, while duration, creation time and artist have
 * setters only.
 */
package com.telbelix.reverse.model;

/**
 * One row of the device's audio library, as BaseActivity.getAllAudioFiles reads it.
 */
public class AudioInfo {
    private long duration;
    /**
     * The only field that names a file; the others describe the track.
     */
    private String audioPath;
    private String createTime;
    private String audioName;
    private String album;
    private int albumId;
    private String artist;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
