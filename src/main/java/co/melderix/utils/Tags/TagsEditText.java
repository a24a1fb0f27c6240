package co.melderix.utils.Tags;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * A text field holding tags separated by spaces. A word becomes a tag once a space follows it;
 * the word still being typed is not a tag yet. Suggestions from the adapter complete the word
 * being typed and add the separating space.
 */
public class TagsEditText extends MultiAutoCompleteTextView {

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;
                while (i > 0 && text.charAt(i - 1) != ' ') {
                    i--;
                }
                return i;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                while (i < text.length() && text.charAt(i) != ' ') {
                    i++;
                }
                return i;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                return text + " ";
            }
        });
    }

    public void setTags(String[] tags) {
        StringBuilder text = new StringBuilder();
        for (String tag : tags) {
            if (tag.trim().length() > 0) {
                text.append(tag.trim()).append(' ');
            }
        }
        setText(text);
    }

    /** The tags (words followed by a space), joined by commas. */
    public String getTagsByComma() {
        String text = getText().toString();
        String tags = text.substring(0, text.lastIndexOf(' ') + 1).trim();
        return TextUtils.join(",", tags.split("\\s+"));
    }
}
