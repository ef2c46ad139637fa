/*
 * LitePal table row that stores a string payload under a unique, indexed key. Its setters return
 * this, so a row can be built in one chain.
 */
package auth.u16gw.com.body.db;

import com.example.litepal.annotation.Column;
import com.example.litepal.crud.LitePalSupport;

//数据库缓存三方key
public class OnLineMsgBeanWrapper extends LitePalSupport {
    /**
     * The unique index means the database refuses a second row with the same indexId.
     */
    @Column(unique = true, index = true)
    private String indexId = "";
    private String mData = "";

    public String getIndexId() {
        return indexId;
    }

    public String getData() {
        return mData;
    }

    public OnLineMsgBeanWrapper setIndexId(String indexId) {
        this.indexId = indexId;
        return this;
    }

    public OnLineMsgBeanWrapper setData(String data) {
        this.mData = data;
        return this;
    }
}
