/*
 * Lets a list item report how many grid columns it spans.
 */
package auth.u16gw.com.base.apply.decoration;

/**
 * 设置item的spansize
 */
public interface SpanSize {

    int getSpanSize();

}
