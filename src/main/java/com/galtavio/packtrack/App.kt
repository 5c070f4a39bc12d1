/*
 * Empty Application subclass that adds no behavior beyond the platform base class.
 */
package com.galtavio.packtrack

import android.app.Application

class App : Application()
