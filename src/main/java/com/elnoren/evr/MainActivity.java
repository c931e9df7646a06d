/*
 * Sets the activity's content to the Compose tree from MainContent, either by reusing a
 * ComposeView already in the content frame or by creating one. Before a new view is attached, the
 * activity is registered as lifecycle, ViewModel-store and saved-state owner on the decor view
 * wherever none is set yet, since the ComposeView looks these owners up when it attaches.
 */
package com.elnoren.evr;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import unnamed.MainContent;

public final class MainActivity extends ComponentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Function2<Composer, Integer, Unit> content = MainContent.content;
        // These WRAP_CONTENT parameters are used only when a new view is added.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Reuse an existing compose host if the content view already has one.
        View existing = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView existingView = existing instanceof ComposeView ? (ComposeView) existing : null;
        if (existingView != null) {
            // A null parent context lets the view create its own composition rather than join a
            // parent one.
            existingView.setParentCompositionContext(null);
            existingView.setContent(content);
            return;
        }
        ComposeView view = new ComposeView(this);
        view.setParentCompositionContext(null);
        view.setContent(content);
        // Register this activity as the view tree owners where none are set yet.
        View decorView = getWindow().getDecorView();
        // The tags are set before setContentView attaches the view, so the owners are already
        // found at attach time.
        if (ViewTreeLifecycleOwner.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        setContentView(view, layoutParams);
    }
}
