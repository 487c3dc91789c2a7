/*
 * Mail list adapter whose checked mails are keyed by mailSN, held in a MailCheckHelper map from
 * that key to MailBasicData; the count and unread checks read that map.
 */
package com.nhn.pwe.android.mail.core.list.mail.front;

import android.content.Context;
import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;

import java.util.Collection;

public class MailListSingleItemAdapter extends MailListBaseAdapter<Integer>
{
    public MailListSingleItemAdapter(Context context, int layout, Cursor c)
    {
        super(context, layout, c, true, new MailCheckHelper<Integer>());
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
        super.changeCursor(cursor);
    }


    @Override
    public int getCheckedItemCount()
    {
        return mailCheckHelper.getCheckedItemMap().size();
    }

    @Override
    public boolean hasUnreadCheckedItem()
    {
        // Returns true at the first checked mail not marked read; an empty selection gives false.
        Collection<MailBasicData> mailBasicDataCollection = mailCheckHelper.getCheckedItemMap().values();
        for (MailBasicData mailBasicData : mailBasicDataCollection) {
            if (!MailStatusUtil.isRead(mailBasicData)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Integer resolveKey(MailBasicData mailBasicData)
    {
        // Each mail's checked-map key is its mailSN.
        return mailBasicData.getMailSN();
    }

    @Override
    public MailBasicData resolveMailBasicData(int position)
    {
        return getMailData(position);
    }
}
