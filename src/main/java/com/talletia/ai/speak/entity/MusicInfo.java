package com.talletia.ai.speak.entity;

import java.io.Serializable;

/**
 * One song, or the device's player state, as IFlyMgr posts it on EventBus and the player screen
 * receives it as the "musicinfo" extra. seq tells the screen the event is meant for, type the
 * control that produced it ("resume", "previous" ...). Two infos are equal when their ids are, so
 * a LikeResult finds its row in a song list with indexOf.
 */
public class MusicInfo implements Serializable, Cloneable {
    private String seq, type, name, image, id, artist, source_type;
    private boolean success, playing, liked, can_like, available;
    private int volume;

    public String getSeq() { return seq; }
    public void setSeq(String seq) { this.seq = seq; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getSource_type() { return source_type; }
    public void setSource_type(String source_type) { this.source_type = source_type; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public boolean isPlaying() { return playing; }
    public void setPlaying(boolean playing) { this.playing = playing; }
    public boolean isLiked() { return liked; }
    public void setLiked(boolean liked) { this.liked = liked; }
    public boolean isCan_like() { return can_like; }
    public void setCan_like(boolean can_like) { this.can_like = can_like; }
    public void setAvailable(boolean available) { this.available = available; }
    public int getVolume() { return volume; }
    public void setVolume(int volume) { this.volume = volume; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MusicInfo)) return false;
        String other = ((MusicInfo) o).id;
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
