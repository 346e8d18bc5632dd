/*
 * Subclasses the AndroidX FileProvider unchanged, giving a distinct class to register.
 */
package com.torrerex.dependencies.log;

import androidx.core.content.FileProvider;

public class LogFileProvider extends FileProvider {

}
