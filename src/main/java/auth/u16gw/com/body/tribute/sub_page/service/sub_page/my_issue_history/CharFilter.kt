package auth.u16gw.com.body.tribute.sub_page.service.sub_page.my_issue_history

import android.text.InputFilter

/**
 * Input filters of the issue text.
 */
object CharFilter {

    /**
     * Drops line breaks (\n, \r) from typed or pasted text, so an issue is one paragraph.
     */
    @JvmStatic
    fun wnrCharFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filterNot { it == '\n' || it == '\r' }
        if (kept.length == end - start) null else kept
    }
}
