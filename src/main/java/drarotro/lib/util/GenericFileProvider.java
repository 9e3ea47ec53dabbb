/*
 * A FileProvider subclass that adds no members of its own.
 */
package drarotro.lib.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
