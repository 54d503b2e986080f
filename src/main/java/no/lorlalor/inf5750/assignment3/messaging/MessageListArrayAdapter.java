/*
 * Builds each row of a message list by inflating a fresh messages_list_item view and filling its
 * text view from two parallel arrays, pairing the sender and the message text found at the same
 * index.
 */
package no.lorlalor.inf5750.assignment3.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import no.lorlalor.inf5750.assignment3.R;

/**
 * An array adapter for the list of messages.
 */
public class MessageListArrayAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private String[] mMessages;
    private String[] mUsernames;
    
    public MessageListArrayAdapter(Context context, int textViewResourceId,
            String[] objects, String[] usernames) {
        super(context, textViewResourceId, objects);
        
        mContext = context;
        mMessages = objects;
        mUsernames = usernames;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call; convertView is ignored, so earlier rows are
        // not recycled.
        View rowView = inflater.inflate(R.layout.messages_list_item,
                parent, false);
        
        TextView textViewMessage = (TextView)
                rowView.findViewById(R.id.messages_list_item_message);
        // Both arrays are read at the same position, so usernames must hold at least as many
        // entries as the messages array or this throws; for example, username "u" and message "hi"
        // at position 2 give the row "u: hi".
        textViewMessage.setText(mUsernames[position] + ": " + mMessages[position]);
        
        return rowView;
    }
}
