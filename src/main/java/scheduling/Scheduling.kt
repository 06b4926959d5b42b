package scheduling

import runnables.DelegatingRunnable

interface ScheduledTask {
    fun run()
}

/** The host's runner of named tasks. */
interface TaskRunner {
    fun runNamed(name: String, task: DelegatingRunnable)
}
