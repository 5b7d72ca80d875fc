package validation;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Field checks for the forms. A failed check tells the user with a toast naming the field (its
 * hint) and moves the focus to it.
 */
public class Validation {

    private Context context;

    public Validation(Context context) {
        this.context = context;
    }

    /** False when the field is empty or holds only spaces. */
    public boolean checkNullString(EditText editText) {
        if (editText.getText().toString().trim().length() > 0) {
            return true;
        }
        return fail(editText, "Please enter " + fieldName(editText) + " !");
    }

    /** False when the text is not an e-mail address. */
    public boolean checkEmail(EditText editText) {
        if (Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches()) {
            return true;
        }
        return fail(editText, "Please enter valid email address !");
    }

    private String fieldName(EditText editText) {
        return editText.getHint() != null ? editText.getHint().toString() : "this field";
    }

    private boolean fail(EditText editText, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        editText.requestFocus();
        return false;
    }
}
