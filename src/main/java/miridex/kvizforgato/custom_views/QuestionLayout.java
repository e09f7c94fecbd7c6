/*
 * Runs one question on screen. init finds the views once and makes this view the click listener of
 * the half button and all four answers. show then loads a Task, so it must come before any tap. A
 * tap on an answer, or onTimeOver, leads to close, which locks every button, colours the right
 * answer and, CLOSE_DELAY later, calls onQuestionClosed through the listener's Handler. The half
 * help hides two random wrong answers and reports this through onUsedHalf.
 */
package miridex.kvizforgato.custom_views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import miridex.kvizforgato.R;
import miridex.kvizforgato.data.task.Task;

/**
 * The question, its four answers, the pot and the half help. A tapped answer is reported at once;
 * the question closes after the answers have been marked for a while.
 */
public class QuestionLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Milliseconds the marked answers stay on screen before onQuestionClosed is called.
     */
    private static final int CLOSE_DELAY = 1500;

    private QuestionLayoutListener listener;
    private TextView questionText, potText;
    private View halfButton;
    private List<TextView> answerButtons;
    private Task task;

    public QuestionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(QuestionLayoutListener listener) {
        this.listener = listener;
        questionText = findViewById(R.id.questionTextView);
        potText = findViewById(R.id.potText);
        halfButton = findViewById(R.id.halfButton);
        // Button i shows task.answers[i], so these positions must match rightAnswerIndex.
        answerButtons = Arrays.asList((TextView) findViewById(R.id.answer0), (TextView) findViewById(R.id.answer1),
                (TextView) findViewById(R.id.answer2), (TextView) findViewById(R.id.answer3));
        halfButton.setOnClickListener(this);
        for (View button : answerButtons) {
            button.setOnClickListener(this);
        }
    }

    public void show(Task task, int pointsToGet, boolean usedHalf) {
        this.task = task;
        questionText.setText(task.question);
        potText.setText(getResources().getString(R.string.pot, pointsToGet));
        for (int i = 0; i < answerButtons.size(); i++) {
            TextView button = answerButtons.get(i);
            button.setText(task.answers[i]);
            // Undoes the last question: resets the colour, shows answers hidden by the half help
            // and re-enables buttons locked by close.
            button.setBackgroundResource(R.color.answer);
            button.setVisibility(VISIBLE);
            button.setEnabled(true);
        }
        halfButton.setEnabled(!usedHalf);
    }

    @Override
    public void onClick(View view) {
        if (view == halfButton) {
            useHalf();
            return;
        }
        // The tapped button is painted wrong_answer even when it is right; close then repaints the
        // right answer, so a right tap ends in right_answer.
        boolean correct = answerButtons.indexOf(view) == task.rightAnswerIndex;
        view.setBackgroundResource(R.color.wrong_answer);
        listener.onAnswerButtonClicked(correct);
        close(correct, false);
    }

    public void onTimeOver() {
        close(false, true);
    }

    private void useHalf() {
        halfButton.setEnabled(false);
        List<TextView> wrongAnswers = new ArrayList<>(answerButtons);
        // rightAnswerIndex is an int, so List.remove(int) drops that position and leaves the three
        // wrong buttons; with right index 1 these are answer0, answer2 and answer3.
        wrongAnswers.remove(task.rightAnswerIndex);
        Collections.shuffle(wrongAnswers);
        wrongAnswers.get(0).setVisibility(INVISIBLE);
        wrongAnswers.get(1).setVisibility(INVISIBLE);
        listener.onUsedHalf();
    }

    /**
     * Marks the right answer and closes the question after CLOSE_DELAY.
     */
    private void close(final boolean good, final boolean outOfTime) {
        halfButton.setEnabled(false);
        for (View button : answerButtons) {
            button.setEnabled(false);
        }
        answerButtons.get(task.rightAnswerIndex).setBackgroundResource(R.color.right_answer);
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onQuestionClosed(good, outOfTime);
            }
        }, CLOSE_DELAY);
    }

    public interface QuestionLayoutListener {
        void onUsedHalf();
        void onAnswerButtonClicked(boolean correct);
        void onQuestionClosed(boolean good, boolean outOfTime);
        Handler getHandler();
    }
}
