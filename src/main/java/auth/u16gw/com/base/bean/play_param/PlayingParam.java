/*
 * Carries one purchase order from its builder to the pay sheet and the pay requests. Every field
 * but payType is final, so the only change after construction is the channel the player picks
 * through setPayType. toMap and toJson read that choice. Being Serializable, the object can be put
 * in an Intent or Bundle extra.
 */
package auth.u16gw.com.base.bean.play_param;

import com.blankj.utilcode.util.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A purchase the game asked for, as PlayingParamBuilder makes it. payType is the channel the
 * player picks on the pay sheet.
 */
public class PlayingParam implements Serializable {
    private final String payId;
    private final String order;
    /**
     * The one mutable field: it changes when the player picks a channel, and toMap and toJson read
     * whatever was set last.
     */
    private String payType;
    private final String money;
    private final String level;
    private final String roleName;
    private final String roleId;
    private final String info;
    private final String ext;
    private final String extV2;
    private final String server;
    private final String uId;
    private final String token;
    private final boolean onlyQueryHistory;

    /**
     * All fourteen values are taken by position and all but the last flag are text, so money and
     * level arrive as strings, unparsed.
     */
    public PlayingParam(String payId, String order, String payType, String money, String level,
                        String roleName, String roleId, String info, String ext, String extV2,
                        String server, String uId, String token, boolean onlyQueryHistory) {
        this.payId = payId;
        this.order = order;
        this.payType = payType;
        this.money = money;
        this.level = level;
        this.roleName = roleName;
        this.roleId = roleId;
        this.info = info;
        this.ext = ext;
        this.extV2 = extV2;
        this.server = server;
        this.uId = uId;
        this.token = token;
        this.onlyQueryHistory = onlyQueryHistory;
    }

    public String getPayId() {
        return payId;
    }

    public String getOrder() {
        return order;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getMoney() {
        return money;
    }

    public String getLevel() {
        return level;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getInfo() {
        return info;
    }

    public String getExt() {
        return ext;
    }

    public String getServer() {
        return server;
    }

    /**
     * This flag goes into toJson but not into toMap.
     */
    public boolean isOnlyQueryHistory() {
        return onlyQueryHistory;
    }

    /**
     * The order's fields as the /pay and /conversion requests send them.
     */
    public Map<String, Object> toMap() {
        // A HashMap, so the keys keep no order. A null field is put as a null value, and the user
        // id goes under "uid", not the field's own spelling.
        Map<String, Object> map = new HashMap<>();
        map.put("payId", payId);
        map.put("order", order);
        map.put("payType", payType);
        map.put("money", money);
        map.put("level", level);
        map.put("roleName", roleName);
        map.put("roleId", roleId);
        map.put("info", info);
        map.put("ext", ext);
        map.put("extV2", extV2);
        map.put("server", server);
        map.put("uid", uId);
        map.put("token", token);
        return map;
    }

    /**
     * Gson writes the fields by their own names, so the id appears here as "uId", and
     * onlyQueryHistory is included as well.
     */
    public String toJson() {
        return GsonUtils.toJson(this);
    }
}
