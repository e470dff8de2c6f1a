package org.fenromex.ui.fragments
