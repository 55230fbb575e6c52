// Stand-in for the chat UI library's message input: a text field and a Send button.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    private final EditText editText;
    private InputListener inputListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        editText = new EditText(context);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        Button sendButton = new Button(context);
        sendButton.setText("Send");
        sendButton.setOnClickListener(v -> {
            CharSequence input = editText.getText();
            if (inputListener != null && input.toString().trim().length() > 0 && inputListener.onSubmit(input)) {
                editText.setText("");
            }
        });
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }
}
