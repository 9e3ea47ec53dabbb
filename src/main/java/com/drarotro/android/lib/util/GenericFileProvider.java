package com.drarotro.android.lib.util;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass so the manifest can declare a provider class of this package's own.
 */
public class GenericFileProvider extends FileProvider {}
