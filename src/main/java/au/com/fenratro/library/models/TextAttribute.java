/*
 * Serializable label and value string pair read from a JSON object's "label" and "value" keys.
 */
package au.com.fenratro.library.models;

import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

@SuppressWarnings("serial")
public class TextAttribute implements Serializable
{
	public String label;
	public String value;
	
	public TextAttribute(JsonObject o)
	{
		this.label = o.getString("label");
		this.value = o.getString("value");
	}
}
