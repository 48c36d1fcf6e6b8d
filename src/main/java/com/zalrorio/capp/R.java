package com.zalrorio.capp;

public final class R {
	public static final class attr {
		/** 最大高度
		  <p>Must be a dimension value, which is a floating point number appended with a 
unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), 
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>").
containing a dimension value.
		  */
		public static final int maxHeight=0x7f010000;
	}
	public static final class styleable {
		/** Attributes that can be used with a MaxHeightLayout.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #MaxHeightLayout_maxHeight com.zalrorio.capp:maxHeight}</code></td><td> 最大高度
<p>Must be a dimension value, which is a floating point number appended with a 
unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), 
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>").
containing a dimension value.</td></tr>
</table>
@see #MaxHeightLayout_maxHeight
		  */
		public static final int[] MaxHeightLayout={
			0x7f010000
		};
		/**
		  <p>Must be a dimension value, which is a floating point number appended with a 
unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), 
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>").
containing a dimension value.
<p>This corresponds to the global attribute
  resource symbol {@link com.zalrorio.capp.R.attr#maxHeight maxHeight}.

		  @attr name com.zalrorio.capp:maxHeight
		*/
		public static final int MaxHeightLayout_maxHeight=0;
	}
}
