/*
 * Subclass of AndroidX FileProvider that adds nothing and inherits all of its behavior.
 */
package com.bratenix;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
