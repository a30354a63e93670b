/*
 * Holds one finished inflation: the view that was produced, plus the tag name, context and
 * attributes it came from. The name and the context must be non-null, because the Kotlin
 * intrinsics throw on null. The view and the attributes may be null. equals and hashCode compare
 * all four fields with null-aware equality, so two results match only when every field matches.
 */
package app.inflation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class InflateResult {

  public final View view;
  public final String name;
  public final Context context;
  public final AttributeSet attrs;

  public InflateResult(View view, String name, Context context, AttributeSet attrs) {
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(context, "context");
    this.view = view;
    this.name = name;
    this.context = context;
    this.attrs = attrs;
  }

  @Override public boolean equals(Object object) {
    if (this != object) {
      if (object instanceof InflateResult) {
        InflateResult other = (InflateResult) object;
        if (Intrinsics.areEqual(view, other.view) && Intrinsics.areEqual(name, other.name) && Intrinsics.areEqual(
            context, other.context) && Intrinsics.areEqual(attrs, other.attrs)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Fields fold in the order view, name, context, attrs as ((h(view)*31 + h(name))*31 +
   * h(context))*31 + h(attrs), and a null field counts as 0. If every field hashed to 1, this
   * gives 32*31+1 = 993, then 993*31+1 = 30784.
   */
  @Override public int hashCode() {
    View viewValue = view;
    int last = 0;
    int result = (viewValue != null ? viewValue.hashCode() : 0) * 31;
    String string = name;
    result = (result + (string != null ? string.hashCode() : 0)) * 31;
    Context contextValue = context;
    result = (result + (contextValue != null ? contextValue.hashCode() : 0)) * 31;
    AttributeSet attributeSet = attrs;
    if (attributeSet != null) {
      last = attributeSet.hashCode();
    }
    return result + last;
  }

  @Override public String toString() {
    return "InflateResult(view=" + view + ", name=" + name + ", context=" + context + ", attrs="
        + attrs + ")";
  }
}
