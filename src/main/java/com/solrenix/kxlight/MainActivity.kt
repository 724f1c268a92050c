/*
 * Declares an activity with no body of its own, so all Flutter hosting behavior comes from
 * FlutterFragmentActivity.
 */
package com.solrenix.kxlight

import io.flutter.embedding.android.FlutterFragmentActivity

/**
 * Extending the FragmentActivity-based variant lets plugins that need fragments attach here.
 */
class MainActivity : FlutterFragmentActivity()
