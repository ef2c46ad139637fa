/*
 * Gson model for a response made of a "user" object and a "gift" array. GiftBagUser maps yz and
 * vip as ints, which read as 0 when absent, and yztime as a string. GiftBagPackage maps icon,
 * name, info and id as strings, each null when absent. getGift never returns null.
 */
package auth.u16gw.com.body.tribute.sub_page.bag.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GiftBagEntity {

    @SerializedName(value = "user")
    private GiftBagUser mUser;
    @SerializedName(value = "gift")
    private List<GiftBagPackage> mGift;

    public GiftBagUser getUser() {
        return mUser;
    }

    public void setUser(GiftBagUser user) {
        this.mUser = user;
    }

    public List<GiftBagPackage> getGift() {
        // When the array is missing, each call returns a new empty list, so items added to it are
        // not kept in the entity.
        return mGift == null ? new ArrayList<>() : mGift;
    }

    public void setGift(List<GiftBagPackage> gift) {
        this.mGift = gift;
    }

    /**
     * The int fields read as 0 when the JSON leaves them out; mTime stays null.
     */
    public static class GiftBagUser {

        @SerializedName(value = "yz")
        private int mYz;
        @SerializedName(value = "vip")
        private int mVip;
        @SerializedName(value = "yztime")
        private String mTime;

        public int getYz() {
            return mYz;
        }

        public void setYz(int yz) {
            this.mYz = yz;
        }

        public int getVip() {
            return mVip;
        }

        public void setVip(int vip) {
            this.mVip = vip;
        }

        public String getTime() {
            return mTime;
        }

        public void setTime(String time) {
            this.mTime = time;
        }
    }

    /**
     * Every field is a plain string that Gson fills by its JSON key; a missing key leaves null.
     */
    public static class GiftBagPackage {

        @SerializedName(value = "icon")
        private String icon;
        @SerializedName(value = "name")
        private String name;
        @SerializedName(value = "info")
        private String info;
        @SerializedName(value = "id")
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

}
