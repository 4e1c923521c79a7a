// Stand-in for ThinkAndroid's TABitmapCacheWork (not served): only a field type in the adapters, no member is used.
package com.ta.util.bitmap;

public class TABitmapCacheWork {
}
