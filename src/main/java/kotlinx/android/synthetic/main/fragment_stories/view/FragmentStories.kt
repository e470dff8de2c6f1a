// The views of layout fragment_stories that FragmentStories.kt reads through this package:
// extension properties that look each view up by the id of the same name.
package kotlinx.android.synthetic.main.fragment_stories.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import org.fenromex.R

/**
 * These properties extend View rather than Activity, so each lookup searches the given view and
 * its descendants.
 */
val View.ivCloseStory: ImageView get() = findViewById<ImageView>(R.id.ivCloseStory)!!
val View.ivLike: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.ivLike)!!
val View.ivShare: ImageView get() = findViewById<ImageView>(R.id.ivShare)!!
val View.layoutLike: LinearLayout get() = findViewById<LinearLayout>(R.id.layoutLike)!!
val View.relLayoutLoading: LinearLayout get() = findViewById<LinearLayout>(R.id.relLayoutLoading)!!
val View.rvProgress: RecyclerView get() = findViewById<RecyclerView>(R.id.rvProgress)!!
val View.tvLikesCount: TextView get() = findViewById<TextView>(R.id.tvLikesCount)!!
/**
 * viewNext and viewPrev are typed as plain View, so only View members are available through them.
 */
val View.viewNext: View get() = findViewById<View>(R.id.viewNext)!!
/**
 * As with the other properties, a read throws NullPointerException through !! when the id is not
 * in the view's subtree.
 */
val View.viewPrev: View get() = findViewById<View>(R.id.viewPrev)!!
