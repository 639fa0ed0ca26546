package app.epg3;

import android.app.Activity;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.GroupManagementFragment;

/**
 * Activity result callback for {@link GroupManagementFragment}. Mode {@code 0} always reloads
 * the group list; any other mode reloads it only when the result is {@code RESULT_OK}.
 */
public final class GroupResultCallback implements androidx.activity.result.ActivityResultCallback
{

    public final int mode;
    public final GroupManagementFragment fragment;

    public GroupResultCallback(GroupManagementFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Object result)
    {
        int mode = this.mode;
        androidx.activity.result.ActivityResult result2;

        // Mode 0 never looks at the result object. Other modes cast it to ActivityResult and reload only
        // when its code is RESULT_OK.
        switch (mode)
        {
            case 0:
            {
                // The list fragment may not exist yet, and then there is nothing to reload.
                GroupListFragment groupListFragment = fragment.listFragment;

                if (groupListFragment != null)
                    groupListFragment.reload();

                return;
            }

            default:
                result2 = (androidx.activity.result.ActivityResult) result;

                if (result2.getResultCode() == Activity.RESULT_OK)
                {
                    GroupListFragment groupListFragment2 = fragment.listFragment;

                    if (groupListFragment2 != null)
                        groupListFragment2.reload();

                    return;
                }

                return;
        }
    }
}
