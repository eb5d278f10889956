/*
 * Models an error shown to the user: a title, a message and buttons, each button carrying an
 * action string. The error can be built from a plain message or from a Hashtable of string fields.
 * doAction dispatches a button's action to an ActionFacilitator, at most once per instance. The
 * error round-trips through the VM serializer in a versioned binary layout.
 */
package com.brarivia.hd.server;

import com.brarivia.util.Serializer;
import com.brarivia.util.Utilities;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;

import json.noextra.JSONObject;

public class UiError implements Serializer.VmSerializable {

	/**
	 * Only an exact match triggers a password reset; other strings starting with "action" do
	 * nothing.
	 */
	private static String ACTION_INVALIDATE_PASSWORD = "action:invalidatePassword";

	private String title;
	private String msg;
	private boolean doActionAutomatically;
	private UiErrorButton[] buttons;
	private int buttonCount;
	/**
	 * Set by the first doAction call so later calls return at once; it is also serialized, so a
	 * restored error does not run its action again.
	 */
	private boolean actionDone = false;

	/**
	 * Used only by vmDeserialize, which fills every field from the stream.
	 */
	private UiError() {
	};

	public UiError(String msg) {
		this.title = "";
		this.msg = msg;
		fakeButtons();
	}

	/**
	 * Reads the keys "title", "message", "autoAction", "buttonCount" and, for each index N,
	 * "buttonNLabel" and "buttonNUrl"; af is used only if an action runs automatically.
	 */
	public UiError(Hashtable hash, ActionFacilitator af) {
		this.title = (String)hash.get("title");
		this.msg = (String)hash.get("message");
		this.doActionAutomatically = Utilities.safeParseBoolean(hash.get("autoAction"), false);
		this.buttonCount = Utilities.safeParseInt(hash.get("buttonCount"), 0);
		// A missing, unparsable or non-positive count falls back to the single placeholder "Ok"
		// button.
		if (buttonCount > 0) {
			this.buttons = new UiErrorButton[buttonCount];
			for(int i = 0; i < buttonCount; i++) {
				this.buttons[i] = new UiErrorButton((String)hash.get("button" + i + "Label"), (String)hash.get("button" + i + "Url"));
			}
		} else {
			fakeButtons();
		}
		// With autoAction and no buttons, the placeholder's empty action runs, which only marks
		// the action as done.
		if (buttonCount == 1 && doActionAutomatically) {
			this.doAction(buttons[0].action, af);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return msg;
	}

	public UiErrorButton[] getButtons() {
		return buttons;
	}

	private void fakeButtons() {
		buttonCount = 1;
		buttons = new UiErrorButton[] { new UiErrorButton("Ok", "") };
	}

	public void doAction(String action, ActionFacilitator af) {
		if (actionDone) return;
		// Marked before the empty check, so even an empty action uses up this error's one action.
		actionDone = true;
		if (action == null || action.length() == 0) {
			return;
		}
		if (action.startsWith("http")) {
			af.doBrowser(action);
		} else if (action.startsWith("action")) {
			if (ACTION_INVALIDATE_PASSWORD.equals(action)) {
				try {
					af.invalidatePassword();
				} catch(Exception e) {
				}
			}
		} else if (action.startsWith("uiError:") && action.length() > 8) {
			// The text after "uiError:" is parsed as JSON into a new error, which may run its own
			// action automatically; parse failures are ignored.
			try {
				Hashtable hash = JSONObject.JSONObject(action.substring(8));
				af.doUiError(new UiError(hash, af));
			} catch(Exception e) {
			}
		}
	}

	public String toString() {
		return msg;
	}

	public static interface ActionFacilitator {
		public void doBrowser(String msg);
		public void invalidatePassword();
		public void doUiError(UiError error);
	}

	public static class UiErrorButton {
		public String label;
		public String action;

		public UiErrorButton(String label, String action) {
			this.label = label;
			this.action = action;
		}

		public String toString() {
			return label;
		}
	}

    public static class UiErrorFactory implements Serializer.VmSerializableFactory {
        public Object vmDeserialize(DataInput i) throws IOException {
            return UiError.vmDeserialize(i);
        }
    }

	public String getSerializableFactoryClassname() {
		return UiErrorFactory.class.getName();
	}

    /**
     * The layout is a version byte, title, message, count, two flags, then action before label for
     * each button; vmDeserialize must read in exactly this order.
     */
    public void vmSerialize(DataOutput o) throws IOException {
        o.write(1); // version
        o.writeUTF(title == null ? "" : title);
        o.writeUTF(msg == null ? "" : msg);

        o.writeInt(buttonCount);
        o.writeBoolean(this.doActionAutomatically);
        o.writeBoolean(this.actionDone);

        for (int i = 0; i < buttonCount; i++) {
        	UiErrorButton button = buttons[i];
        	o.writeUTF(button.action == null ? "" : button.action);
        	o.writeUTF(button.label == null ? "" : button.label);
        }
    }

    private static UiError vmDeserialize(DataInput i) throws IOException {
        int version = i.readUnsignedByte();
        // Rejects data written by a newer layout; null title or message were written as "" and
        // come back as "".
        if (version > 1) {
            throw new IOException("Made with newer version");
        }

        final UiError e = new UiError();
        e.title = i.readUTF();
        e.msg = i.readUTF();
        e.buttonCount = i.readInt();
        e.doActionAutomatically = i.readBoolean();
        e.actionDone = i.readBoolean();
        e.buttons = new UiErrorButton[e.buttonCount];
        for(int j = 0; j < e.buttonCount; j++) {
        	String action = i.readUTF();
        	String label = i.readUTF();
        	e.buttons[j] = new UiErrorButton(label, action);
        }

        return e;
    }
}
