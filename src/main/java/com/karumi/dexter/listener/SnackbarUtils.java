package com.karumi.dexter.listener;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.karumi.dexter.R;

import java.util.ArrayList;

/**
 * Builds and queues a Snackbar through Snackbar.make from a view, message, duration, optional action and
 * callback.
 */
public class SnackbarUtils {

  public static void show(@NonNull View view, @NonNull String message, int duration,
      @Nullable String buttonText, @Nullable View.OnClickListener onClickListener,
      @Nullable BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
    ViewGroup viewGroup = findSuitableParent(view);
    // Throws IllegalArgumentException when the view has no CoordinatorLayout or FrameLayout
    // ancestor.
    if (viewGroup == null) {
      throw new IllegalArgumentException(
          "No suitable parent found from the given view. Please provide a valid view.");
    }
    Snackbar snackbar = Snackbar.make(view, message, duration);
    // The action changes only when both text and listener are given. Empty text hides the button
    // and clears its listener.
    if (buttonText != null && onClickListener != null) {
      snackbar.setAction(buttonText, onClickListener);
    }
    if (callback != null) {
      snackbar.addCallback(callback);
    }
    snackbar.show();
  }

  /**
   * Walks up from the view and returns the first CoordinatorLayout, else the decor content
   * FrameLayout. Failing both, it returns the last other FrameLayout met, which is the highest
   * one. A null view returns null.
   */
  static ViewGroup findSuitableParent(View view) {
    ViewGroup fallback = null;
    do {
      if (view instanceof CoordinatorLayout) {
        // We've found a CoordinatorLayout, use it
        return (ViewGroup) view;
      } else if (view instanceof FrameLayout) {
        if (view.getId() == android.R.id.content) {
          // If we've hit the decor content view, then we didn't find a CoL in the
          // hierarchy, so use it.
          return (ViewGroup) view;
        } else {
          // It's not the content view but we'll use it as our fallback
          fallback = (ViewGroup) view;
        }
      }
      if (view != null) {
        // Else, we will loop and crawl up the view hierarchy and try to find a parent
        final ViewParent parent = view.getParent();
        // A parent that is not a View ends the walk.
        view = parent instanceof View ? (View) parent : null;
      }
    } while (view != null);
    // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
    return fallback;
  }
}
