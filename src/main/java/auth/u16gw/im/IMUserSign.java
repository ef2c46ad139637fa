/*
 * Gson maps the JSON key userSig onto this package-private field.
 */
package auth.u16gw.im;

import com.google.gson.annotations.SerializedName;

class IMUserSign {
  @SerializedName("userSig")
  String userSig;
}
