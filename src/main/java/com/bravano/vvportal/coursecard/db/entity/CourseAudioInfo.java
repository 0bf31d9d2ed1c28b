package com.bravano.vvportal.coursecard.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One card of a card set. position is "start,length;start,length": where its front and back are
 * in its data file (dataName, under the set's prefix). The front's reference audio, recording
 * time (s) and recording switch are the userMode ones, the back's the others; oss is the address
 * the audio files are under. sourceId and sourceType are the card's key (its set and item), by
 * which its downloaded data file finds it.
 */
public class CourseAudioInfo implements Parcelable {
    public int cardId;
    public int itemId;
    public String itemName;
    public String itemIdentify;
    public String signIdf;
    public String position;
    public String dataName;
    public int frontListenStatus;
    public int userModeDuration;
    public String userModeDefUrl;
    public int reverseListenStatus;
    public int duration;
    public String defUrl;
    public int front;
    public int reverse;
    public String oss;
    public int sourceId;
    public int sourceType;
    /** The member's favourite of this card, when read with it. */
    public transient CourseCollect collect;

    public CourseAudioInfo(int cardId, int itemId, String itemName, String itemIdentify, String signIdf, String position,
                           String zipUrl, int frontListenStatus, int frontRecordTime, String frontListenFile,
                           int reverseListenStatus, int reverseRecordTime, String reverseListenFile, int front, int reverse,
                           String identify) {
        this.cardId = cardId;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemIdentify = itemIdentify;
        this.signIdf = signIdf;
        this.position = position;
        // The constructor's zipUrl is kept as dataName.
        this.dataName = zipUrl;
        this.frontListenStatus = frontListenStatus;
        // The front's recording time and audio go in the userMode fields.
        this.userModeDuration = frontRecordTime;
        this.userModeDefUrl = frontListenFile;
        this.reverseListenStatus = reverseListenStatus;
        // The back's recording time and audio go in duration and defUrl.
        this.duration = reverseRecordTime;
        this.defUrl = reverseListenFile;
        this.front = front;
        this.reverse = reverse;
        this.oss = identify;
        // sourceId and sourceType are not parcelled; they are rebuilt from cardId and itemId.
        this.sourceId = cardId;
        this.sourceType = itemId;
    }

    public boolean isCollected() {
        return collect != null && collect.collected;
    }

    public boolean hasFront() {
        // A non-zero value means the card has that face.
        return front != 0;
    }

    public boolean hasBack() {
        return reverse != 0;
    }

    /** Only a card with two faces turns. */
    public boolean canTurn() {
        return hasFront() && hasBack();
    }

    public boolean isUserModeRecordEnabled() {
        // Only a status of exactly 1 enables recording.
        return frontListenStatus == 1;
    }

    public boolean isRecordEnabled() {
        return reverseListenStatus == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor's parameter order, which CREATOR reads in.
        dest.writeInt(cardId);
        dest.writeInt(itemId);
        dest.writeString(itemName);
        dest.writeString(itemIdentify);
        dest.writeString(signIdf);
        dest.writeString(position);
        dest.writeString(dataName);
        dest.writeInt(frontListenStatus);
        dest.writeInt(userModeDuration);
        dest.writeString(userModeDefUrl);
        dest.writeInt(reverseListenStatus);
        dest.writeInt(duration);
        dest.writeString(defUrl);
        dest.writeInt(front);
        dest.writeInt(reverse);
        dest.writeString(oss);
    }

    public static final Creator<CourseAudioInfo> CREATOR = new Creator<CourseAudioInfo>() {
        @Override
        public CourseAudioInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in write order.
            return new CourseAudioInfo(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readInt(),
                    in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public CourseAudioInfo[] newArray(int size) {
            return new CourseAudioInfo[size];
        }
    };
}
