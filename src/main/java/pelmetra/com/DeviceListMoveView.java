package pelmetra.com;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The drag_list of device_list_move: press a device row, drag it and release it over another row
 * to move it there; the adapter then takes the new order and saves it.
 */
public class DeviceListMoveView extends ListView {

	private int dragPosition = INVALID_POSITION;

	public DeviceListMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// row 0 is the header, which does not move
			if (position > 0 && getAdapter().isEnabled(position)) {
				dragPosition = position;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position == 0) {
				position = 1;
			} else if (position == INVALID_POSITION) {
				position = (ev.getY() < 0) ? 1 : getCount() - 1;
			}
			if (position != dragPosition) {
				DeviceListMove.DragListAdapter adapter = (DeviceListMove.DragListAdapter) getAdapter();
				String item = adapter.getItem(dragPosition);
				adapter.remove(item);
				adapter.insert(item, position);
				adapter.setList(getContext(), dragPosition - 1, position - 1);
				adapter.savePref(getContext());
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragPosition = INVALID_POSITION;
		}
		return true;
	}
}
