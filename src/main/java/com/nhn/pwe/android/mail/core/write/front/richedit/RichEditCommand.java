/*
 * Turns editor actions into javascript: URLs run in a MailWriteRichEditView, mostly
 * document.execCommand calls or page functions. Each command goes through _commandSender, which
 * appends a queryStatus() call so the page can report the new formatting state, then refocuses the
 * editor and asks for the soft keyboard.
 */
package com.nhn.pwe.android.mail.core.write.front.richedit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class RichEditCommand {
    private MailWriteRichEditView _richEditView = null;
    
    public RichEditCommand(MailWriteRichEditView richEditView) {
    	_richEditView = richEditView;
    }
    
    /**
     * The editor's context must be an Activity, since focus and keyboard changes are posted to its
     * UI thread; SHOW_IMPLICIT requests the keyboard without forcing it.
     */
    public void javaFocus(final boolean shouldForceOpenKeyboard) {
		((Activity) _richEditView.getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				_richEditView.requestFocus(View.FOCUS_DOWN);

				if (shouldForceOpenKeyboard) {
					InputMethodManager mgr = (InputMethodManager) _richEditView.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(_richEditView, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
    }
    
    private void _commandSender(String command) {
    	if (_richEditView != null) {
            // For bold() the loaded URL is javascript:document.execCommand("bold");queryStatus();
            // and focus is requested afterwards.
            _richEditView.loadUrl(command + ";queryStatus();");
            javaFocus(true);
    	}
    }

    public void bold() {
        _commandSender("javascript:document.execCommand(\"bold\")");
    }

    public void italic() {
        _commandSender("javascript:document.execCommand(\"italic\")");

    }

    public void underline() {
        _commandSender("javascript:document.execCommand(\"underline\")");
    }

    public void strikeThrough() {
        _commandSender("javascript:document.execCommand(\"strikethrough\")");
    }

    public void textColor(String foreColor, String backColor) {
        // Both colors are placed unescaped inside double-quoted JavaScript strings, so they must
        // not contain quotes or backslashes.
        _commandSender("javascript:textColor(\""+ foreColor + "\", \"" + backColor + "\")");
    }

    public void fontSize(String size) {
        // The size goes into a single-quoted string; execCommand fontsize takes the HTML font size
        // scale of 1 to 7.
        _commandSender("javascript:document.execCommand('fontsize', false, '" + size + "')");
    }

    public void alignLeft() {
        _commandSender("javascript:document.execCommand(\"justifyleft\")");
    }

    public void alignCenter() {
        _commandSender("javascript:document.execCommand(\"justifycenter\")");
    }

    public void alignRight() {
        _commandSender("javascript:document.execCommand(\"justifyright\")");
    }

    public void orderedList() {
        _commandSender("javascript:document.execCommand(\"insertorderedlist\")");
    }

    public void unOrderedList() {
        _commandSender("javascript:document.execCommand(\"insertunorderedlist\")");
    }

    public void indentation() {
        _commandSender("javascript:document.execCommand(\"indent\")");
    }

    public void outdentation() {
        _commandSender("javascript:document.execCommand(\"outdent\")");
    }

    public void undo() {
        _commandSender("javascript:document.execCommand(\"undo\")");
    }

    public void redo() {
        _commandSender("javascript:document.execCommand(\"redo\")");
    }

    public void prepareInsertPosition() {
        _commandSender("javascript:prepareInsertImage();");
    }

    public void insertImage(String path) {
        // The path sits inside a single-quoted script string and a double-quoted src attribute, so
        // it must contain neither kind of quote.
        _commandSender("javascript:insertImage('<p><img src=\"" + path + "\" <p>')");
    }

    public void insertLineImage(String path, int width, int height) {
        // With width 40 and height 30 the inserted markup is <img src="path" width="40"
        // height="30" >, sized by these attributes rather than by the image itself.
        _commandSender("javascript:insertImage('<img src=\"" + path + "\" width=\""
            + String.valueOf(width) + "\" height=\"" + String.valueOf(height) + "\" >')");
    }

    public void getHtmlBodySource(){
        // Only sends the request and returns at once; unlike getBodyHtml on the view, nothing here
        // waits for or returns the body.
        _commandSender("javascript:getBodyHtml();");
    }

    public void setHtmlBodySource(String html){
	
    }
}
