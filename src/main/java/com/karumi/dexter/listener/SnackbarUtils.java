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

import c.e.b.c.y.o;
import c.e.b.c.y.p;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.karumi.dexter.R;

import java.util.ArrayList;

/**
 * Builds and queues a Snackbar by hand from a view, message, duration, optional action and
 * callback.
 */
public class SnackbarUtils {

  public static void show(@NonNull View view, @NonNull String message, int duration,
      @Nullable String buttonText, @Nullable View.OnClickListener onClickListener,
      @Nullable BaseTransientBottomBar.f_2<Snackbar> callback) {
    ViewGroup viewGroup = findSuitableParent(view);
    // Throws IllegalArgumentException when the view has no CoordinatorLayout or FrameLayout
    // ancestor.
    if (viewGroup == null) {
      throw new IllegalArgumentException(
          "No suitable parent found from the given view. Please provide a valid view.");
    }
    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
    int[] R_styleable_SnackbarLayout = Snackbar.s;
    TypedArray appearance = viewGroup.getContext().obtainStyledAttributes(R_styleable_SnackbarLayout);
    int snackbarActionTextColorAlertAttr = appearance.getResourceId(
        0, -1
    );
    int snackbarBackgroundColorAttr = appearance.getResourceId(
        1, -1
    );
    // The TypedArray must not be read after recycle, so both ids are taken first.
    appearance.recycle();
    // The mtrl layout is used only when both attributes resolve. If either lookup returns -1, the
    // design layout is used.
    int themeResId = snackbarActionTextColorAlertAttr != -1
        && snackbarBackgroundColorAttr != -1 ? R.layout.mtrl_layout_snackbar_include
        : R.layout.design_layout_snackbar_include;
    SnackbarContentLayout content =
        (SnackbarContentLayout) inflater.inflate(themeResId, viewGroup, false);
    Snackbar snackbar = new Snackbar(viewGroup.getContext(), viewGroup,
        content, content);
    ((SnackbarContentLayout) snackbar.f.getChildAt(0)).getMessageView().setText(message);
    snackbar.h = duration;
    // The action changes only when both text and listener are given. Empty text hides the button
    // and clears its listener.
    if (buttonText != null && onClickListener != null) {
      TextView buttonView =
          ((SnackbarContentLayout) snackbar.f.getChildAt(0)).getActionView();
      boolean textEmpty = TextUtils.isEmpty(buttonText);
      if (!textEmpty) {
        snackbar.u = true;
        buttonView.setVisibility(View.VISIBLE);
        buttonView.setText(buttonText);
        buttonView.setOnClickListener(new o(snackbar, onClickListener));
      } else {
        buttonView.setVisibility(View.GONE);
        buttonView.setOnClickListener(null);
        snackbar.u = false;
      }
    }
    if (callback != null) {
      if (snackbar.p_3 == null) {
        snackbar.p_3 = new ArrayList<>();
      }
      snackbar.p_3.add(callback);
    }
    // Hand the snackbar to the manager: refresh the shown or queued record, or queue a new one.
    p snackbarManager = p.b();
    int managedDuration = snackbar.i();
    p.b_2 managerCallback = snackbar.r;
    synchronized (snackbarManager.b) {
      if (snackbarManager.c(managerCallback)) {
        p.c_2 current = snackbarManager.d;
        current.b = managedDuration;
        snackbarManager.c.removeCallbacksAndMessages(current);
        snackbarManager.g(snackbarManager.d);
      } else {
        if (snackbarManager.d(managerCallback)) {
          snackbarManager.e.b = managedDuration;
        } else {
          snackbarManager.e = new p.c_2(managedDuration, managerCallback);
        }
        p.c_2 current = snackbarManager.d;
        if (current == null || !snackbarManager.a(current, 4)) {
          snackbarManager.d = null;
          snackbarManager.h();
        }
      }
    }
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
