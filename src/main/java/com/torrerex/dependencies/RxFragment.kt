package com.torrerex.dependencies

import androidx.fragment.app.Fragment

/** The base of the app's fragments. */
abstract class RxFragment : Fragment()
