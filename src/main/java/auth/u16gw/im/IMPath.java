/*
 * Holds one slash-prefixed path string constant, labelled Sig.
 */
package auth.u16gw.im;

public class IMPath {
  // Sig
  public static final String imUserSign = "/imUserSign";
}
