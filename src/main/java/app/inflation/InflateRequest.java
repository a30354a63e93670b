package app.inflation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.github.inflationx.viewpump.FallbackViewCreator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable model of one inflation request; equals and hashCode cover all five fields.
 */
public final class InflateRequest {

  public final String name;
  public final Context context;
  public final AttributeSet attrs;
  public final View parent;
  public final FallbackViewCreator fallbackViewCreator;

  /**
   * Model object of a layout inflation request.
   *
   * @param name The name of the tag to inflate (required).
   * @param context The context to use for inflation.
   * @param attrs The attributes for the view request.
   * @param parent The optional parent content that this view will be inserted into.
   */
  public InflateRequest(String name, Context context, AttributeSet attrs, View parent,
      FallbackViewCreator fallbackViewCreator) {
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(fallbackViewCreator, "fallbackViewCreator");
    this.name = name;
    this.context = context;
    this.attrs = attrs;
    this.parent = parent;
    this.fallbackViewCreator = fallbackViewCreator;
  }

  // Bits of defaultsMask mark arguments left at their defaults; the parent is always passed as null.
  public InflateRequest(String name, Context context, AttributeSet attrs, View parent,
      FallbackViewCreator fallbackViewCreator, int defaultsMask) {
    // Mask 4 drops attrs to null; mask 0 keeps them. The parent is null whatever the mask holds.
    this(name, context, (defaultsMask & 4) != 0 ? null : attrs, null, fallbackViewCreator);
    int parentDefault = defaultsMask & 8;
  }

  @Override public boolean equals(Object object) {
    if (this != object) {
      if (object instanceof InflateRequest) {
        InflateRequest inflateRequest = (InflateRequest) object;
        if (Intrinsics.areEqual(name, inflateRequest.name) && Intrinsics.areEqual(context, inflateRequest.context)
            && Intrinsics.areEqual(attrs, inflateRequest.attrs) && Intrinsics.areEqual(parent,
            inflateRequest.parent) && Intrinsics.areEqual(fallbackViewCreator,
            inflateRequest.fallbackViewCreator)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Fields are combined in declaration order with multiplier 31, and a null field counts as 0.
   */
  @Override public int hashCode() {
    String string = name;
    int last = 0;
    int result = (string != null ? string.hashCode() : 0) * 31;
    Context contextValue = context;
    result = (result + (contextValue != null ? contextValue.hashCode() : 0)) * 31;
    AttributeSet attributeSet = attrs;
    result = (result + (attributeSet != null ? attributeSet.hashCode() : 0)) * 31;
    View view = parent;
    result = (result + (view != null ? view.hashCode() : 0)) * 31;
    FallbackViewCreator viewFactory = fallbackViewCreator;
    if (viewFactory != null) {
      last = viewFactory.hashCode();
    }
    return result + last;
  }

  @Override public String toString() {
    return "InflateRequest(name=" + name + ", context=" + context + ", attrs=" + attrs + ", parent="
        + parent + ", fallbackViewCreator=" + fallbackViewCreator + ")";
  }
}
