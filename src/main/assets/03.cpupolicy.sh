#!/system/bin/sh
# CPU policy: the governor, then the scaling limits of the CPU. The maximum is written before and
# after the minimum, so that the kernel takes both whichever way the limits move.

echo SCALING_VALUE > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor
echo CPU_SCMAX_VALUE > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq
echo CPU_SCMIN_VALUE > /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq
echo CPU_SCMAX_VALUE > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq
