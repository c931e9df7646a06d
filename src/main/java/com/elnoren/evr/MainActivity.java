package com.elnoren.evr;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import unnamed.BaseActivity;
import unnamed.ComposableContent;
import unnamed.ComposeContentView;
import unnamed.LayoutParamsHolder;
import unnamed.LifecycleOwnerLookup;
import unnamed.MainContent;
import unnamed.SavedStateOwnerLookup;
import unnamed.ViewModelStoreOwnerLookup;

/**
 * Hosts the app's compose content in the activity window.
 */
public final class MainActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComposableContent content = MainContent.content;
        ViewGroup.LayoutParams layoutParams = LayoutParamsHolder.defaultParams;
        // Reuse an existing compose host if the content view already has one.
        View existing = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeContentView existingView = existing instanceof ComposeContentView ? (ComposeContentView) existing : null;
        // If the host is reused, only its content is replaced. The owner tags and the content view
        // stay as they are.
        if (existingView != null) {
            existingView.setParentCompositionContext(null);
            existingView.setContent(content);
            return;
        }
        ComposeContentView view = new ComposeContentView(this);
        view.setParentCompositionContext(null);
        view.setContent(content);
        // Register this activity as the view tree owners where none are set yet.
        View decorView = getWindow().getDecorView();
        // Owners already set on the decor view are kept. This activity only fills the gaps.
        if (LifecycleOwnerLookup.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewModelStoreOwnerLookup.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (SavedStateOwnerLookup.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        // The view is attached only after the owners are tagged on the decor view.
        setContentView(view, layoutParams);
    }
}
