/*
 * Bundles an AppComponent and a CoreModule under the names databaseModule and prefsModule.
 */
package com.torveno.dailypodcast.di

class DataAndMiscModule(val databaseModule: AppComponent, val prefsModule: CoreModule)
