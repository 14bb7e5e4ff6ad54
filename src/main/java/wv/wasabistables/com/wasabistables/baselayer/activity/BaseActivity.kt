package wv.wasabistables.com.wasabistables.baselayer.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of every Activity of the app.
 */
abstract class BaseActivity : AppCompatActivity()
