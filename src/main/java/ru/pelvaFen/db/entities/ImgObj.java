/*
 * Represents one image in three roles: a server JSON object through Gson's SerializedName names,
 * an ActiveAndroid row in the images table, and a Parcelable passed between components. Rows are
 * found by the server sid, not by the row id: updateDb and deleteFromDb both filter on sid. The
 * local like and download flags decide whether a row may be dropped. The user column ties a row to
 * an account or to the device. save stamps the update time before it writes.
 */
package ru.pelvaFen.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Update;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;

/**
 * An image: the fields the server sends plus the local like/download state kept in the database.
 * JSON names read from the server: "id" (the sid, a string), "likes", "down", "vote", "top",
 * "crop", "date" (last update, epoch millis), "color". The other fields are local only.
 */
@Table(name = "images")
public class ImgObj extends Model implements Parcelable
{
    /**
     * The server's string id, stored as sid; Model.getId() is a separate value, the local row id.
     */
    @SerializedName("id")
    @Column(name = "sid")
    private String sid;

    @SerializedName("likes")
    @Column(name = "likes")
    private int likes;

    @SerializedName("down")
    @Column(name = "down")
    private int down;

    @SerializedName("vote")
    @Column(name = "vote")
    private double vote;

    @SerializedName("top")
    @Column(name = "top")
    private double top;

    @SerializedName("crop")
    @Column(name = "crop")
    private int crop;

    @SerializedName("date")
    @Column(name = "updated_date")
    private long updated_date;

    /** The main colour ("#rrggbb"), the key of the image's colour list; not stored. */
    @SerializedName("color")
    private String color;

    @Column(name = "user")
    private String user;

    @Column(name = "is_liked")
    private boolean is_liked;

    /** 2 - local change not yet sent, 1 - synced with the server, 0 - outside favorite sync. */
    @Column(name = "like_sync_status")
    public int like_sync_status;

    @Column(name = "is_downloaded")
    private boolean is_downloaded;

    @Column(name = "down_sync_status")
    public int down_sync_status;

    @Column(name = "full_size")
    private boolean full_size;

    public ImgObj()
    {
        super();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must go at
     * the same position in both. The parcel carries neither color nor the row id, so a copy is
     * matched to its row by sid.
     */
    protected ImgObj(Parcel in)
    {
        super();
        sid = in.readString();
        likes = in.readInt();
        down = in.readInt();
        vote = in.readDouble();
        top = in.readDouble();
        crop = in.readInt();
        updated_date = in.readLong();
        user = in.readString();
        // Booleans travel as ints: 1 reads as true and anything else as false, matching the 1 or 0
        // that writeToParcel writes.
        is_liked = in.readInt() == 1;
        like_sync_status = in.readInt();
        is_downloaded = in.readInt() == 1;
        down_sync_status = in.readInt();
        full_size = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(sid);
        dest.writeInt(likes);
        dest.writeInt(down);
        dest.writeDouble(vote);
        dest.writeDouble(top);
        dest.writeInt(crop);
        dest.writeLong(updated_date);
        dest.writeString(user);
        dest.writeInt(is_liked ? 1 : 0);
        dest.writeInt(like_sync_status);
        dest.writeInt(is_downloaded ? 1 : 0);
        dest.writeInt(down_sync_status);
        dest.writeInt(full_size ? 1 : 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Needed by Parcelable; newArray only allocates an empty array of the given size.
     */
    public static final Creator<ImgObj> CREATOR = new Creator<ImgObj>()
    {
        @Override
        public ImgObj createFromParcel(Parcel in)
        {
            return new ImgObj(in);
        }

        @Override
        public ImgObj[] newArray(int size)
        {
            return new ImgObj[size];
        }
    };

    /**
     * Stamps updated_date, then inserts or updates the row. Returns the row id.
     */
    @Override
    public long save()
    {
        // The server's "date" value is overwritten here, so after a save updated_date holds the
        // local save time.
        updated_date = System.currentTimeMillis();
        return super.save();
    }

    /**
     * UPDATE of this image's rows (by sid) with the given SET clause and its ? values.
     */
    public void updateDb(String setClause, Object... args)
    {
        // Example: updateDb("is_liked = ?, like_sync_status = ?", 1, 2) runs UPDATE images SET
        // is_liked = 1, like_sync_status = 2 WHERE sid = this sid. It bypasses save, so
        // updated_date is not stamped, and it leaves this object's fields as they were.
        new Update(ImgObj.class).set(setClause, args).where("sid = ?", sid).execute();
    }

    public void deleteFromDb()
    {
        // Removes every row with this sid, whatever its user column holds, and leaves this
        // object's fields untouched.
        new Delete().from(ImgObj.class).where("sid = ?", sid).execute();
    }

    /**
     * Liked rows of the current user.
     */
    public static List<ImgObj> getFavoritesImages()
    {
        return LikeHelper.getFavoriteImages();
    }

    /**
     * Downloaded rows of the current user.
     */
    public static List<ImgObj> getDownloadImages()
    {
        return LoadedImgHelper.getDownloadedImage();
    }

    /**
     * Neither liked nor downloaded any more.
     */
    public boolean canDelete()
    {
        return !is_liked && !is_downloaded;
    }

    /**
     * Ignores the like flag, so it fits the moment a like is being removed: a downloaded row
     * stays, and a row that was never downloaded may go.
     */
    public boolean canDeleteFromFav()
    {
        return !is_downloaded;
    }

    public String getSid()
    {
        return sid;
    }

    public void setSid(String sid)
    {
        this.sid = sid;
    }

    /**
     * The server id, which is the sid (the row id is getId()).
     */
    public void setId(String id)
    {
        this.sid = id;
    }

    public int getLike()
    {
        return likes;
    }

    public void setCountLikes(int likes)
    {
        this.likes = likes;
    }

    public int getDown()
    {
        return down;
    }

    public double getVote()
    {
        return vote;
    }

    public void setVote(double vote)
    {
        this.vote = vote;
    }

    public double getTop()
    {
        return top;
    }

    public String getColor()
    {
        return color;
    }

    public int getCrop()
    {
        return crop;
    }

    public void setCrop(int crop)
    {
        this.crop = crop;
    }

    /**
     * Builds a new Date on each call, so callers cannot change the stored value; an unset field
     * gives the epoch.
     */
    public Date getUpdated_date()
    {
        return new Date(updated_date);
    }

    public String getUser()
    {
        return user;
    }

    /**
     * Stores the signed-in user's email, else the device identificator.
     */
    public void setUser()
    {
        // getUser_2 reads the preferences anew on each call, so this reads them twice when an
        // account exists.
        if (FonApplication.getInstance().getUser_2() != null)
            user = FonApplication.getInstance().getUser_2().getEmail();
        else
            user = FonApplication.getInstance().getIdentificator();
    }

    public boolean isLiked()
    {
        return is_liked;
    }

    /**
     * Returns the same value as isLiked; liked and setIs_liked are likewise two setters for one
     * field.
     */
    public boolean is_liked()
    {
        return is_liked;
    }

    public void liked(boolean liked)
    {
        this.is_liked = liked;
    }

    public void setIs_liked(boolean is_liked)
    {
        this.is_liked = is_liked;
    }

    public int getLike_sync_status()
    {
        return like_sync_status;
    }

    public void setLike_sync_status(int like_sync_status)
    {
        this.like_sync_status = like_sync_status;
    }

    public boolean is_downloaded()
    {
        return is_downloaded;
    }

    public void setIs_downloaded(boolean is_downloaded)
    {
        this.is_downloaded = is_downloaded;
    }

    public int getDown_sync_status()
    {
        return down_sync_status;
    }

    public void setDown_sync_status(int down_sync_status)
    {
        this.down_sync_status = down_sync_status;
    }

    public boolean isFullSize()
    {
        return full_size;
    }
}
