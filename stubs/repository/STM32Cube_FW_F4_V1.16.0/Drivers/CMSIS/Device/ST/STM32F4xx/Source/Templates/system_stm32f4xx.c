/* system_stm32f4xx.c: device system set-up of the example firmware package V1.16.0 */
#include "stm32f4xx.h"
