/*
 * Hosts one fines list screen, chosen by the integer form_type extra. The companion builders put
 * the document info, the car or driver info, the go_to_road flag and form_type into an Intent.
 * onCreate reads form_type to pick the matching fragment, builds it from that same Intent and
 * attaches it. The launcher field is assigned in onPreCreate and must not be read before then.
 */
package org.fenromex.ui.activity.fines

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import org.fenromex.R
import org.fenromex.data.extra.ExtraFineCarInfo
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.extra.ExtraFineDriverInfo
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.fragments.FragmentFinesAbstract
import org.fenromex.ui.fragments.MultiCheckFinesFragment
import org.fenromex.ui.fragments.MyFinesCarListFragment
import org.fenromex.ui.fragments.MyFinesDriverListFragment

class ActivityFinesList : AnimationActivity() {
    override fun onPreCreate() {
        super.onPreCreate()
        // registerForActivityResult has to be called before the activity is started, so
        // registration happens here rather than on demand; the callback ignores the result.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The result is not used here
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fines_list)
        // After a configuration change the fragment manager restores the tagged fragment itself,
        // so this check keeps a second copy from being added on top of it.
        if (supportFragmentManager.findFragmentByTag("FragmentFinesList") == null) {

            // A missing form_type defaults to 0, the car list, and 2 selects the multi-check form.
            // Any other value yields null, and the frame is left empty.
            val ffa: FragmentFinesAbstract? = when (intent.getIntExtra("form_type", 0)) {
                0 -> {
                    MyFinesCarListFragment.newInstance(intent)
                }
                1 -> {
                    MyFinesDriverListFragment.newInstance(intent)
                }
                2 -> {
                    MultiCheckFinesFragment.create(intent)
                }
                else -> null
            }

            if (ffa != null) {
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frameFinesList, ffa, "FragmentFinesList")
                    .commit()
            }
        }
    }

    companion object {

        fun multiCheckIntent(context: Context, extraFineDocInfo: ExtraFineDocInfo, gotoRoadDirectly : Boolean = false): Intent {
            val i = Intent(context, ActivityFinesList::class.java)
            i.putExtra("doc_info", extraFineDocInfo )
            i.putExtra("go_to_road", gotoRoadDirectly )

            i.putExtra("form_type", 2)
            return i
        }

        /**
         * form_type 0 set here is what onCreate maps to MyFinesCarListFragment.
         */
        fun carIntent(context: Context, extraFineCarInfo: ExtraFineCarInfo, extraFineDocInfo: ExtraFineDocInfo, gotoRoadDirectly : Boolean): Intent {
            val i = Intent(context, ActivityFinesList::class.java)
            i.putExtra("new_car_name", extraFineCarInfo)
            i.putExtra("doc_info", extraFineDocInfo )
            i.putExtra("go_to_road", gotoRoadDirectly )

            i.putExtra("form_type", 0)
            return i
        }

        /**
         * Unlike the other two builders, this one puts no go_to_road flag, so the resulting Intent
         * carries no such extra.
         */
        fun driverIntent(context: Context, extraFineDriverInfo: ExtraFineDriverInfo, extraFineDocInfo : ExtraFineDocInfo): Intent {
            val i = Intent(context, ActivityFinesList::class.java)
            i.putExtra("driver_info" , extraFineDriverInfo)
            i.putExtra("doc_info", extraFineDocInfo)

            i.putExtra("form_type", 1)
            return i
        }

        /**
         * gotoRoadDirectly defaults to false and is passed through to multiCheckIntent, which
         * stores it as go_to_road.
         */
        fun startMultiCheck(context: Context, extraFineDocInfo: ExtraFineDocInfo, gotoRoadDirectly : Boolean = false){
            context.startActivity(multiCheckIntent(context,extraFineDocInfo, gotoRoadDirectly))
        }

        fun startCar(context: Context, extraFineDocInfo: ExtraFineDocInfo, extraFineCarInfo: ExtraFineCarInfo, gotoRoadDirectly : Boolean = false) {
            context.startActivity(carIntent(context, extraFineCarInfo, extraFineDocInfo, gotoRoadDirectly))
        }

        fun startDriver(context: Context, extraFineDocInfo: ExtraFineDocInfo , extraFineDriverInfo: ExtraFineDriverInfo) {
            context.startActivity(driverIntent(context, extraFineDriverInfo, extraFineDocInfo))
        }
    }

    /**
     * Reading this before onPreCreate assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var launcher: ActivityResultLauncher<Intent>

}
